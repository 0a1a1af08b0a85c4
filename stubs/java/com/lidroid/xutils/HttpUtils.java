/*
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): a POST of RequestParams whose
 * answer is read as text, and a download to a file, each on a worker thread over
 * HttpURLConnection, with progress and results posted to the main thread.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    private static final int CHUNK = 8 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String charset = "UTF-8";

    public void configResponseTextCharset(String charset) {
        this.charset = charset;
    }

    /**
     * The method argument is ignored: every send is a POST that carries the params as its body,
     * while xUtils' HttpUtils sends with the method it is given. It also returns nothing here,
     * where xUtils returns an HttpHandler for the request.
     */
    public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        run(callBack, new Job<String>() {
            @Override
            public String call() throws Exception {
                byte[] body = params.body();
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", params.contentType());
                OutputStream out = conn.getOutputStream();
                for (int done = 0; done < body.length; ) {
                    int n = Math.min(CHUNK, body.length - done);
                    out.write(body, done, n);
                    done += n;
                    loading(callBack, body.length, done, true);
                }
                out.close();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                copy(check(conn), text, conn.getContentLength(), callBack);
                return new String(text.toByteArray(), charset);
            }
        });
    }

    /**
     * Downloads url into target. With autoResume a partly written target is continued by a
     * Range request; autoRename (naming the file after the server's answer) is not offered:
     * the file always keeps the name target gives.
     */
    public void download(final String url, final String target, final boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        run(callBack, new Job<File>() {
            @Override
            public File call() throws Exception {
                File file = new File(target);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = open(url);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                InputStream in = check(conn);
                boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                OutputStream out = new FileOutputStream(file, append);
                copy(in, out, conn.getContentLength(), callBack);
                out.close();
                return file;
            }
        });
    }

    private interface Job<T> {
        T call() throws Exception;
    }

    private <T> void run(final RequestCallBack<T> callBack, final Job<T> job) {
        // Each call starts a new thread of its own, while xUtils runs its requests on a shared
        // thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = job.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static InputStream check(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new Exception("HTTP " + code + " " + conn.getURL());
        }
        return conn.getInputStream();
    }

    private void copy(InputStream in, OutputStream out, long total, RequestCallBack<?> callBack) throws Exception {
        byte[] buf = new byte[CHUNK];
        long done = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            done += n;
            loading(callBack, total, done, false);
        }
        in.close();
    }

    private void loading(final RequestCallBack<?> callBack, final long total, final long current,
            final boolean isUploading) {
        if (total <= 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }
}
