package com.zendatro.API;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zendatro.net.HttpRequest;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the cloud service for one account. Every call is one HTTP request to the host
 * LTConfig names for it:
 * <ul>
 * <li>GET_TOKEN_HOST: POST token (app key, app secret, user, password) answers {"token": ...};</li>
 * <li>HOST: POST account/NAME, dev/NAME, ctrl/TYPE/DID/CMD, res/TYPE/DID/RES with the
 * parameters as a form, POST sync/TYPE/DID/up and sync/TYPE/DID/down with raw bytes; each
 * carries "Authorization: Bearer TOKEN" (the token is fetched on first use and again when the
 * server answers 401);</li>
 * <li>DOWNHOST: file/up, file/down, file/tk, file/multi;</li>
 * <li>PAYMENT_HOST: the general paths the caller names.</li>
 * </ul>
 * The result's status is the HTTP status, -1 when the server cannot be reached. Calls made with
 * sync = false return at once with status 202 and no body; their answer goes to the registered
 * HttpAsyncCallBack objects on the main thread.
 */
public class CSSApi {
    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String BYTES = "application/octet-stream";

    /** Tokens of the accounts that logged in, by user id. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static volatile CSSApi latest;
    private static long lastCheckAt;
    private static boolean lastCheckOk;

    private final Context context;
    private final String appKey;
    private final String appSecret;
    private final String userId;
    private final String pwd;
    private final List<HttpAsyncCallBack> callbacks = new CopyOnWriteArrayList<>();

    public CSSApi(Context context, String appKey, String appSecret, String userId, String pwd) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.userId = userId == null ? "" : userId;
        this.pwd = pwd == null ? "" : pwd;
        latest = this;
    }

    /**
     * The API object built last in this process, i.e. the account signed in; null before any.
     */
    public static CSSApi latest() {
        return latest;
    }

    /**
     * Asks the configured host whether it answers (GET ping, 2 s timeouts). A result younger than
     * a minute is reused unless force is true.
     */
    public static boolean checkHostports(Context context, boolean force) {
        synchronized (CSSApi.class) {
            if (!force && lastCheckAt != 0 && System.currentTimeMillis() - lastCheckAt < 60000) {
                return lastCheckOk;
            }
        }
        HttpRequest r = HttpRequest.send("GET", HttpRequest.url(LTConfig.HOST, "ping"), null, null, null, 2000);
        CSSLog.d("checkHostports " + LTConfig.HOST + " -> " + r.code);
        synchronized (CSSApi.class) {
            lastCheckAt = System.currentTimeMillis();
            lastCheckOk = r.code == 200;
            return lastCheckOk;
        }
    }

    /**
     * Forgets the tokens and the host check, so the next call logs in again.
     */
    public static void clearCache(Context context) {
        TOKENS.clear();
        synchronized (CSSApi.class) {
            lastCheckAt = 0;
        }
    }

    public static String getGetTokenHost() {
        return LTConfig.GET_TOKEN_HOST;
    }

    /**
     * Moves a request that failed on one host to the next configured host (the token host, then
     * the main host). The loop is done once every host has been tried, counting from the host
     * numbered hostNumber (1-based), or when the phone has no network at all.
     */
    public static class SwichedHost {
        private String path;
        private final int hostNumber;
        private final String respCode;
        private Context context;
        private boolean loopDone;
        private boolean swiching;

        public SwichedHost(String path, int hostNumber, String respCode) {
            this.path = path;
            this.hostNumber = hostNumber;
            this.respCode = respCode;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void invoke() {
            swiching = false;
            loopDone = false;
            if ("200".equals(respCode)) {
                return;
            }
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    loopDone = true;
                    return;
                }
            }
            List<String> hosts = new ArrayList<>();
            for (String h : new String[]{LTConfig.GET_TOKEN_HOST, LTConfig.HOST}) {
                if (!hosts.contains(h)) hosts.add(h);
            }
            int n = hosts.size();
            int start = ((Math.max(hostNumber, 1) - 1) % n);
            int current = start;
            for (int i = 0; i < n; i++) {
                if (path.contains("//" + hosts.get(i) + "/")) current = i;
            }
            int next = (current + 1) % n;
            if (next == start) {
                loopDone = true;
            } else {
                path = path.replace("//" + hosts.get(current) + "/", "//" + hosts.get(next) + "/");
                swiching = true;
            }
        }

        public boolean isLoopDone() {
            return loopDone;
        }

        public boolean isSwiching() {
            return swiching;
        }

        public String getPath() {
            return path;
        }
    }

    public void registerCallback(HttpAsyncCallBack callBack) {
        if (callBack != null && !callbacks.contains(callBack)) callbacks.add(callBack);
    }

    // ------------------------------------------------------------------ calls answering text

    /**
     * "token" logs in and answers {"token": ...}; other names (bind_push_2, unbind_push,
     * pwd_lost, pwd_new) are posted to account/NAME.
     */
    public CSSResult<Integer, String> account(final String name, final HashMap<String, String> body, boolean sync) {
        return call(name, sync, new Callable<CSSResult<Integer, String>>() {
            @Override
            public CSSResult<Integer, String> call() throws Exception {
                HttpRequest r = "token".equals(name) ? login() : post(HttpRequest.url(LTConfig.HOST, "account/" + name), body);
                return new CSSResult<>(r.code, r.text());
            }
        });
    }

    /**
     * A command to a watch; the answer carries the command's token "tk".
     */
    public CSSResult<Integer, String> control(String devType, String did, String cmd, HashMap<String, String> body, boolean sync) {
        return text(cmd, "ctrl/" + devType + "/" + did + "/" + cmd, body, sync);
    }

    /**
     * Reads what a watch reported or what was stored for it.
     */
    public CSSResult<Integer, String> resource(String devType, String did, String res, HashMap<String, String> body, boolean sync) {
        return text(res, "res/" + devType + "/" + did + "/" + res, body, sync);
    }

    /**
     * Device list and binding calls of the account.
     */
    public CSSResult<Integer, String> dev(String name, HashMap<String, String> body, boolean sync) {
        return text(name, "dev/" + name, body, sync);
    }

    private CSSResult<Integer, String> text(String name, final String path, final HashMap<String, String> body, boolean sync) {
        return call(name, sync, new Callable<CSSResult<Integer, String>>() {
            @Override
            public CSSResult<Integer, String> call() throws Exception {
                HttpRequest r = post(HttpRequest.url(LTConfig.HOST, path), body);
                return new CSSResult<>(r.code, r.text());
            }
        });
    }

    // ------------------------------------------------------------------ stored documents

    /**
     * Stores a document (device record, account record, award file ...) under the device and
     * type; a JSON object is merged into what is stored, anything else replaces it.
     */
    public CSSResult<Integer, Boolean> syncToServer(String devType, String did, final String type, final String fid,
                                                    final byte[] data, final int flag, final boolean isUp, boolean sync) {
        final String path = "sync/" + devType + "/" + did + "/up";
        return call(type, sync, new Callable<CSSResult<Integer, Boolean>>() {
            @Override
            public CSSResult<Integer, Boolean> call() throws Exception {
                Map<String, String> q = new LinkedHashMap<>();
                q.put("type", type);
                q.put("fid", fid == null ? "" : fid);
                q.put("flag", String.valueOf(flag));
                q.put("up", isUp ? "1" : "0");
                HttpRequest r = authed("POST", HttpRequest.url(LTConfig.HOST, path + "?" + HttpRequest.form(q)),
                        BYTES, data == null ? new byte[0] : data);
                return new CSSResult<>(r.code, r.code == 200);
            }
        });
    }

    /**
     * Reads the document stored under the device and type; param (may be null) is sent along as
     * the request body. The status is 404 when nothing is stored.
     */
    public CSSResult<Integer, byte[]> syncFromServer(String devType, String did, final String type, final byte[] param,
                                                     final int flag, boolean sync) {
        final String path = "sync/" + devType + "/" + did + "/down";
        return call(type, sync, new Callable<CSSResult<Integer, byte[]>>() {
            @Override
            public CSSResult<Integer, byte[]> call() throws Exception {
                Map<String, String> q = new LinkedHashMap<>();
                q.put("type", type);
                q.put("flag", String.valueOf(flag));
                HttpRequest r = authed("POST", HttpRequest.url(LTConfig.HOST, path + "?" + HttpRequest.form(q)),
                        BYTES, param == null ? new byte[0] : param);
                return new CSSResult<>(r.code, r.code == 200 ? r.body : null);
            }
        });
    }

    // ------------------------------------------------------------------ files

    /**
     * Downloads the file with reference id (tk is its name); when savePath is an absolute path
     * the bytes are also written there. Null when it cannot be had.
     */
    public byte[] downloadFile(String devType, String did, String id, String tk, String savePath) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("dev_type", devType);
        q.put("did", did);
        q.put("r", id);
        q.put("fn", tk);
        byte[] data = getFile(q);
        if (data != null && savePath != null && savePath.startsWith("/")) {
            try (FileOutputStream out = new FileOutputStream(new File(savePath))) {
                out.write(data);
            } catch (IOException e) {
                CSSLog.d("downloadFile: " + e);
            }
        }
        return data;
    }

    public byte[] download(DownloadParam param) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("dev_type", param.devType);
        q.put("did", param.deviId);
        q.put("r", param.r);
        q.put("fn", param.fn);
        q.put("src", param.src);
        q.put("share", param.share == null ? "" : param.share.name());
        return getFile(q);
    }

    private byte[] getFile(Map<String, String> q) {
        try {
            HttpRequest r = authed("GET", HttpRequest.url(LTConfig.DOWNHOST, "file/down?" + HttpRequest.form(q)), null, null);
            return r.code == 200 ? r.body : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Asks a download token for each file: answers {r: {"tk": ...}} for the files the server has,
     * null on failure.
     */
    public JSONObject downloadMultiFileTK(List<DownloadParam> params) {
        StringBuilder refs = new StringBuilder();
        String did = "";
        for (DownloadParam p : params) {
            if (refs.length() > 0) refs.append(',');
            refs.append(p.r);
            did = p.deviId;
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("did", did);
        body.put("refs", refs.toString());
        try {
            HttpRequest r = post(HttpRequest.url(LTConfig.DOWNHOST, "file/tk"), body);
            return r.code == 200 ? new JSONObject(r.text()) : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Downloads several files at once. The values are already URL-encoded by the caller and go
     * into the query as they are. The answer packs the files: 2 bytes, the file count, a 3-byte
     * length per file, then per file one byte with the length of its reference, the reference and
     * the content.
     */
    public byte[] downloadMultiFile(HashMap<String, String> body) {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : body.entrySet()) {
            if (q.length() > 0) q.append('&');
            q.append(e.getKey()).append('=').append(e.getValue());
        }
        HttpRequest r = authed("GET", HttpRequest.url(LTConfig.DOWNHOST, "file/multi?" + q), null, null);
        return r.code == 200 ? r.body : null;
    }

    /**
     * A picture the payment service keeps (e.g. a goods image), by name; null on failure.
     */
    public byte[] downloadPaymentInfo(String name) {
        HttpRequest r = HttpRequest.send("GET", HttpRequest.url(LTConfig.PAYMENT_HOST, "res/img?name=" + MiscUtil.encodeURL(name)),
                null, null, null, HttpRequest.TIMEOUT);
        return r.code == 200 ? r.body : null;
    }

    /**
     * Uploads a file of the device under the name flag; answers {status, body}, the body holding
     * the file's reference "r".
     */
    public String[] uploadFile(String devType, String did, String flag, String fileSn, byte[] data) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("dev_type", devType);
        q.put("did", did);
        q.put("fn", flag);
        q.put("sn", fileSn);
        return putFile(q, data);
    }

    /**
     * Uploads a file; answers {status, body}, the body being JSON with "r" (the file's reference)
     * and, for a voice message, "sms_token" / "bi_token" (the message's token) and "arr".
     */
    public String[] upload(UploadParam param, byte[] data) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("dev_type", param.devType);
        q.put("did", param.deviId);
        q.put("fn", param.fn);
        q.put("usage", param.usage);
        q.put("src", param.src);
        q.put("share", param.share == null ? "" : param.share.name());
        return putFile(q, data);
    }

    private String[] putFile(Map<String, String> q, byte[] data) {
        try {
            HttpRequest r = authed("POST", HttpRequest.url(LTConfig.DOWNHOST, "file/up?" + HttpRequest.form(q)),
                    BYTES, data == null ? new byte[0] : data);
            return new String[]{String.valueOf(r.code), r.text()};
        } catch (UnsupportedEncodingException e) {
            return new String[]{"-1", null};
        }
    }

    // ------------------------------------------------------------------ payment service

    public CSSResult<Integer, String> generalHttpPost(String path, HashMap<String, String> body) {
        try {
            HttpRequest r = HttpRequest.send("POST", HttpRequest.url(LTConfig.PAYMENT_HOST, path), TOKENS.get(userId),
                    FORM, HttpRequest.form(body).getBytes(StandardCharsets.UTF_8), HttpRequest.TIMEOUT);
            return new CSSResult<>(r.code, r.text());
        } catch (UnsupportedEncodingException e) {
            return new CSSResult<>(-1, null);
        }
    }

    public CSSResult<Integer, String> generalHttpGet(String path, HashMap<String, String> body) {
        try {
            String query = body == null ? "" : "?" + HttpRequest.form(body);
            HttpRequest r = HttpRequest.send("GET", HttpRequest.url(LTConfig.PAYMENT_HOST, path + query), TOKENS.get(userId),
                    null, null, HttpRequest.TIMEOUT);
            return new CSSResult<>(r.code, r.text());
        } catch (UnsupportedEncodingException e) {
            return new CSSResult<>(-1, null);
        }
    }

    // ------------------------------------------------------------------ plumbing

    private HttpRequest login() throws UnsupportedEncodingException {
        HashMap<String, String> body = new HashMap<>();
        body.put("app_key", appKey == null ? "" : appKey);
        body.put("app_secret", appSecret == null ? "" : appSecret);
        body.put("user", userId);
        body.put("pwd", pwd);
        HttpRequest r = HttpRequest.send("POST", HttpRequest.url(LTConfig.GET_TOKEN_HOST, "token"), null, FORM,
                HttpRequest.form(body).getBytes(StandardCharsets.UTF_8), HttpRequest.TIMEOUT);
        if (r.code == 200) {
            try {
                String token = new JSONObject(r.text()).optString("token");
                if (!token.isEmpty()) TOKENS.put(userId, token);
            } catch (JSONException e) {
                CSSLog.d("token answer: " + r.text());
            }
        }
        return r;
    }

    private HttpRequest post(String url, Map<String, String> body) throws UnsupportedEncodingException {
        return authed("POST", url, FORM, HttpRequest.form(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends with the account's token, logging in first when there is none and once more when the
     * server no longer knows it; a failed login's answer is returned as the call's answer.
     */
    private HttpRequest authed(String method, String url, String type, byte[] body) {
        HttpRequest r = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            String token = TOKENS.get(userId);
            if (token == null) {
                try {
                    HttpRequest login = login();
                    if (login.code != 200) return login;
                } catch (UnsupportedEncodingException e) {
                    return HttpRequest.send(method, url, null, type, body, HttpRequest.TIMEOUT);
                }
                token = TOKENS.get(userId);
            }
            r = HttpRequest.send(method, url, token, type, body, HttpRequest.TIMEOUT);
            CSSLog.d(method + " " + url + " -> " + r.code);
            if (r.code != 401) break;
            TOKENS.remove(userId);
        }
        return r;
    }

    private <V> CSSResult<Integer, V> call(final String name, boolean sync, final Callable<CSSResult<Integer, V>> request) {
        if (sync) {
            return run(request);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CSSResult<Integer, V> result = CSSApi.run(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (HttpAsyncCallBack cb : callbacks) cb.onHttpResult(name, result);
                    }
                });
            }
        }, "css-" + name).start();
        return new CSSResult<>(202, null);
    }

    private static <V> CSSResult<Integer, V> run(Callable<CSSResult<Integer, V>> request) {
        try {
            return request.call();
        } catch (Exception e) {
            CSSLog.d("request failed: " + e);
            return new CSSResult<>(-1, null);
        }
    }
}
