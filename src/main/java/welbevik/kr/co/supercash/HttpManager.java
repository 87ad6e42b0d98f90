package welbevik.kr.co.supercash;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP client of the screens and services. Every request runs on a thread of its own and hands
 * the response text, with the request code given to the send call, to the IHttpCallback. A
 * request that gets no response hands on "", so the caller's parse fails and its error path runs.
 * Without a callback the response is dropped.
 */
public class HttpManager {

    private static final int TIMEOUT = 15000;
    private static final String BOUNDARY = "----SuperCashBoundary7d93a1";

    private IHttpCallback callback = null;

    public HttpManager(Context context) {
        // Requests need no context: every URL comes whole from the caller.
    }

    public void setOnHttpCallback(IHttpCallback callback) {
        this.callback = callback;
    }

    //  JSON 요청 (POST)
    public void sendRequest(final String url, final String json, final int requestCode) {
        start(new Runnable() {
            @Override
            public void run() {
                deliver(request(url, "application/json; charset=utf-8", bytes(json)), requestCode);
            }
        });
    }

    //  GET 요청
    public void sendGetRequest(final String url, final int requestCode) {
        start(new Runnable() {
            @Override
            public void run() {
                deliver(request(url, null, null), requestCode);
            }
        });
    }

    //  form 요청 (POST)
    public void sendIgaRequest(final String url, final String params, final int requestCode) {
        start(new Runnable() {
            @Override
            public void run() {
                deliver(request(url, "application/x-www-form-urlencoded; charset=utf-8", bytes(params)), requestCode);
            }
        });
    }

    /**
     * Multipart POST to the URL, query string and all. The file part (field "file", named
     * fileName or else the file's own name) is sent only when a path is given; params, when not
     * null, are sent as form fields.
     */
    public void uploadFile(final String url, final String filePath, final String fileName,
                           final Map<String, String> params, final int requestCode) {
        start(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    result = request(url, "multipart/form-data; boundary=" + BOUNDARY,
                            multipart(filePath, fileName, params));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deliver(result, requestCode);
            }
        });
    }

    private void start(Runnable job) {
        new Thread(job, "HttpManager").start();
    }

    private void deliver(String result, int requestCode) {
        IHttpCallback target = callback;
        if (target != null) {
            target.onJsonResult_HTTP(result, requestCode);
        }
    }

    /**
     * Sends the body by POST (a GET when body is null) and returns the response text, the error
     * body on an error status, or "" when nothing came back.
     */
    private String request(String url, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] multipart(String filePath, String fileName, Map<String, String> params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n"));
            }
        }
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            String name = fileName != null && fileName.length() > 0 ? fileName : file.getName();
            out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
            InputStream in = new FileInputStream(file);
            out.write(readAll(in));
            out.write(bytes("\r\n"));
        }
        out.write(bytes("--" + BOUNDARY + "--\r\n"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
