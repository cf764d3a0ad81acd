package com.zendatro.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One blocking HTTP exchange with the cloud. The answer's code is the HTTP status, or the
 * account status the server puts in the "X-Css-Status" header (e.g. 1010 unknown user), or -1
 * when the server could not be reached or did not answer in time.
 */
public final class HttpRequest {
    public static final int TIMEOUT = 8000;

    public final int code;
    public final byte[] body;

    private HttpRequest(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public String text() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * "host:port" or "http://host:port" (both forms are in LTConfig) joined with a path.
     */
    public static String url(String host, String path) {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
        return base + "/" + path;
    }

    /**
     * Encodes the map as "k=v&k=v" (UTF-8); null or empty gives "".
     */
    public static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * @param token       bearer token, or null
     * @param contentType type of body, ignored when body is null
     */
    public static HttpRequest send(String method, String url, String token, String contentType,
                                   byte[] body, int timeoutMs) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs * 2);
            con.setUseCaches(false);
            if (token != null) con.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = con.getResponseCode();
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            String status = con.getHeaderField("X-Css-Status");
            if (status != null) code = Integer.parseInt(status.trim());
            return new HttpRequest(code, data);
        } catch (IOException | NumberFormatException e) {
            return new HttpRequest(-1, null);
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
