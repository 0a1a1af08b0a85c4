/*
 * Stand-in for the lending platform's server, which cannot be had here (JDK only).
 * It answers every host name the app names (stubs/hosts maps them to 127.0.0.1) over http on
 * port 80 and https on port 443, keeps its data in memory, seeded from stubs/server/seed.json,
 * and computes every answer from the request and that data (the endpoints are in Api.java).
 * SMS codes are "sent" by appending "<mobile> <code>" to the outbox file and to the log. Each
 * request is logged with its scheme, so a test can tell what crossed the network in the clear.
 *
 * Usage: java StubServer <seed.json> <keystore.p12> <keystore password> <outbox> <upload dir>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static Path seedFile;
    static Path outbox;
    static Path uploads;

    public static void main(String[] args) throws Exception {
        seedFile = Paths.get(args[0]);
        outbox = Paths.get(args[3]);
        uploads = Paths.get(args[4]);
        Files.createDirectories(uploads);
        Api.reset();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        log("listening on 127.0.0.1:80 and :443");
    }

    static void log(String line) {
        System.out.println(java.time.LocalTime.now() + " [stub-server] " + line);
    }

    /** Appends "<mobile> <code>" to the outbox, the stand-in for the user's phone. */
    static synchronized void sendSms(String mobile, String code) throws IOException {
        Files.write(outbox, (mobile + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        log("SMS to " + mobile + ": " + code);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            List<Object[]> files = new ArrayList<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            }
            String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
            log(ex.getRequestMethod() + " " + scheme + ex.getRequestHeaders().getFirst("Host") + path + " " + form.keySet());
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholder(URLDecoder.decode(path.substring(5).replace(".png", ""), "UTF-8")));
            } else if (path.equals("/randomcode.action")) {
                send(ex, 200, "image/png", captcha(Api.newCaptcha(form.get("jsessionId"))));
            } else if (path.startsWith("/files/")) {
                Path file = uploads.resolve(path.substring(7)).normalize();
                if (file.startsWith(uploads) && Files.isRegularFile(file)) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (Api.failing(path)) {
                send(ex, 500, "application/json;charset=UTF-8", Json.write(Api.answer(500, "服务器繁忙，请稍后重试")).getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = Api.call(path, form, files);
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        log("-> " + status + " " + body.length + " bytes " + ex.getRequestURI().getPath());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts go into form; file parts become {field name, file name, bytes}. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Object[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headStart = start + delim.length + 2;
            int next = indexOf(body, delim, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.add(new Object[] {name, fileName, content});
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A plain picture: one solid colour taken from the name, with the name written on it. */
    private static byte[] placeholder(String name) throws IOException {
        return png(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)), name, 320, 240);
    }

    private static byte[] captcha(String code) throws IOException {
        return png(new Color(0xeeeeee), code, 100, 40);
    }

    private static byte[] png(Color color, String text, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 3));
        if (g.getFont().canDisplayUpTo(text) == -1) {
            g.drawString(text, 8, h * 2 / 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
