/*
 * Stand-in for xUtils 2 (not served by any registry): form fields and files of a request,
 * sent as a URL-encoded form, or as multipart/form-data once a file is added.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /**
     * The boundary is the same fixed string for every multipart body here, while the multipart
     * entity that xUtils builds on generates a new random boundary.
     */
    private static final String BOUNDARY = "----xutils-stand-in-boundary";

    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[] {name, file});
    }

    public String contentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    public byte[] body() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (files.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (String[] f : fields) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(f[0], "UTF-8")).append('=')
                        .append(f[1] == null ? "" : URLEncoder.encode(f[1], "UTF-8"));
            }
            out.write(form.toString().getBytes("UTF-8"));
            return out.toByteArray();
        }
        for (String[] f : fields) {
            part(out, "name=\"" + f[0] + "\"", "text/plain; charset=UTF-8");
            out.write((f[1] == null ? "" : f[1]).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Object[] f : files) {
            File file = (File) f[1];
            part(out, "name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"", "application/octet-stream");
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static void part(ByteArrayOutputStream out, String disposition, String type) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
    }
}
