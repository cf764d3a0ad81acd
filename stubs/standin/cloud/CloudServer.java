/*
 * Stand-in for the vendor's cloud service (accounts, binding, documents, files) and, through
 * Watch, for the watches behind it. Plain JDK HTTP server on 127.0.0.1, state in memory, the
 * watches read from stubs/standin/cloud/watches.json (relative to the working directory, the
 * project root). SMS codes are printed ("[cloud] SMS to PHONE: ... code CODE"), not texted.
 *
 * Protocol (what com.zendatro.API.CSSApi and com.zendatro.net.HttpNetWorkAsync send): POST
 * bodies are forms or JSON objects, answers are JSON; the call's status is the HTTP status, or
 * the header X-Css-Status for account errors above 999.
 *   GET  ping                                   -> {"ok":1}
 *   POST token {app_key, app_secret, user, pwd} -> {"token"} | 401 wrong password | 1010 unknown user
 *   POST 3rd_reg, active/sms, pwd_lost_2, pwd_new_2 -> {"state"}
 *   with "Authorization: Bearer TOKEN":
 *   POST account/NAME, dev/NAME, ctrl/TYPE/DID/CMD, res/TYPE/DID/RES (form)
 *   POST sync/TYPE/DID/up?type&fid (bytes), sync/TYPE/DID/down?type -> bytes | 404
 *   POST file/up?did&fn&usage (bytes) -> {"r",...}; GET file/down?r -> bytes;
 *   POST file/tk {refs} -> {r:{"tk"}}; GET file/multi?params=tk,r,src|... -> packed files
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendatro.API.LTConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class CloudServer {
    public static final String WATCHES_FILE = "stubs/standin/cloud/watches.json";
    private static final Random RANDOM = new Random();

    private final HttpServer http;
    private final Map<String, Watch> watches = new LinkedHashMap<>();
    /** Accounts ("jdbb_PHONE") -> {password, phone}. */
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Registration codes: account -> {code, phone}. */
    private final Map<String, String[]> regCodes = new HashMap<>();
    private final Map<String, String> pwdCodes = new HashMap<>();
    private final Map<String, Long> pwdCodeAt = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    /** Stored documents by "device id TAB type": a JSONObject, or raw bytes. */
    private final Map<String, Object> docs = new HashMap<>();
    /** Files by reference: {device id, name, bytes}. */
    private final Map<String, Object[]> files = new HashMap<>();
    private final Map<String, String> fileTks = new HashMap<>();

    private CloudServer(int port) throws IOException, JSONException {
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(Paths.get(WATCHES_FILE)), StandardCharsets.UTF_8));
        for (int i = 0; i < arr.length(); i++) {
            Watch w = new Watch(arr.getJSONObject(i));
            watches.put(w.id, w);
            w.report("boot", 1, "boot"); // the watch has reported once before anyone binds it
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on 127.0.0.1:" + port() + ", watches " + watches.keySet());
    }

    /** Starts on a free port of 127.0.0.1. */
    public static CloudServer start() throws IOException {
        return start(0);
    }

    public static CloudServer start(int port) throws IOException {
        try {
            return new CloudServer(port);
        } catch (JSONException e) {
            throw new IOException(WATCHES_FILE + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points every endpoint of the app's LTConfig at this server. */
    public void pointAppAt() {
        String host = "127.0.0.1:" + port();
        LTConfig.HOST = host;
        LTConfig.DOWNHOST = host;
        LTConfig.GET_TOKEN_HOST = host;
        LTConfig.PAYMENT_HOST = "http://" + host;
        LTConfig.SERVER_DOMAIN = "127.0.0.1";
        LTConfig.SETVER_IP_ADDR = "127.0.0.1";
    }

    /** The last code "texted" to a phone (registration, password or follow code), or null. */
    public synchronized String lastCode(String phone) {
        return lastCode.get(phone);
    }

    /** The parameters of the last command of this name the watch took (JSON text), or null. */
    public synchronized String lastCommand(String watchId, String cmd) {
        JSONObject o = watches.get(watchId).settings.get(cmd);
        return o == null ? null : o.toString();
    }

    /**
     * The watch does something a push then tells of, and the push's token is answered: a
     * recording (hello_record, sos_record, record) is stored with a position report, any other
     * operation makes a position report under its name; unbind drops every member (the watch was
     * reset).
     */
    public synchronized String watchEvent(String watchId, String operation) throws JSONException {
        Watch w = watches.get(watchId);
        String tk = token(12);
        if (operation.equals("unbind")) {
            w.unbind();
            return tk;
        }
        w.report(tk, 1, operation);
        if (operation.endsWith("record")) {
            String fn = "rec_" + tk + ".amr", r = storeFile(watchId, fn, Watch.silentAmr(3));
            w.records.put(tk, new JSONObject().put("fn", fn).put("r", r).put("len", "3").put("ts", now()));
            w.timeline.add(w.entry(operation, tk, "", ""));
        }
        return tk;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;
        int css;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply state(int state) throws JSONException {
        return json(new JSONObject().put("state", state));
    }

    private static Reply status(int code) {
        return new Reply(code, ("{\"status\":" + code + "}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean raw = seg[0].equals("sync") || seg[0].equals("file") && seg.length > 1 && seg[1].equals("up");
            if (!raw && body.length > 0) {
                if (type != null && type.startsWith("application/json")) {
                    JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        p.put(k, o.optString(k));
                    }
                } else {
                    p.putAll(query(new String(body, StandardCharsets.UTF_8)));
                }
            }
            reply = route(seg, p, body, bearer(ex));
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            reply = status(500);
        }
        if (reply.css != 0) ex.getResponseHeaders().set("X-Css-Status", String.valueOf(reply.css));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    private Reply route(String[] seg, Map<String, String> p, byte[] body, String user) throws JSONException {
        String what = seg[0];
        String name = seg.length > 1 ? seg[1] : "";
        switch (what) {
            case "ping":
                return json(new JSONObject().put("ok", 1));
            case "token":
                return token(p);
            case "3rd_reg":
            case "active":
            case "pwd_lost_2":
            case "pwd_new_2":
                return accountState(what, p);
            default:
                break;
        }
        if (user == null) return status(401);
        switch (what) {
            case "account":
                if (name.equals("bind_push_2") || name.equals("unbind_push")) {
                    log(user + " " + name + " " + p);
                    return state(0);
                }
                return status(404);
            case "dev":
                return dev(name, p, user);
            case "ctrl":
            case "res": {
                Watch w = seg.length > 3 ? watches.get(seg[2]) : null;
                if (w == null) return status(404);
                if (!w.isMember(user)) return status(403);
                if (what.equals("ctrl")) {
                    JSONObject answer = w.control(seg[3], p, user, this);
                    log(user + " -> " + w.id + " " + seg[3] + " " + p + ": " + answer);
                    return json(answer);
                }
                Object answer = w.resource(seg[3], p);
                // a recording not made (yet) is 400, which the polling callers wait through
                return answer != null ? json(answer) : status(seg[3].equals("record_manifest") ? 400 : 404);
            }
            case "sync":
                return seg.length > 3 ? sync(seg[2], seg[3], p, body) : status(404);
            case "file":
                return file(name, p, body, user);
            default:
                return status(404);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Reply token(Map<String, String> p) throws JSONException {
        if (p.getOrDefault("app_key", "").isEmpty()) return status(400);
        String[] u = users.get(account(p.get("user")));
        if (u == null) {
            Reply r = status(401);
            r.css = 1010;
            return r;
        }
        if (!u[0].equals(p.get("pwd"))) return status(401);
        String token = token(32);
        tokens.put(token, account(p.get("user")));
        return json(new JSONObject().put("token", token));
    }

    private Reply accountState(String what, Map<String, String> p) throws JSONException {
        String acc = account(p.get("acc"));
        String[] u = users.get(acc);
        switch (what) {
            case "3rd_reg": {
                // 6: registered, 1: not a phone number, 5: can register, code sent
                if (u != null) return state(6);
                String phone = p.getOrDefault("mp", "");
                if (!phone.matches("\\d{11}")) return state(1);
                String code = code();
                regCodes.put(acc, new String[]{code, phone});
                sms(phone, "registration", code);
                return state(5);
            }
            case "active": {
                // 0: registered, 1: already registered, 4: wrong code
                if (u != null) return state(1);
                String[] pending = regCodes.get(acc);
                if (pending == null || !pending[0].equals(p.get("code"))) return state(4);
                users.put(acc, new String[]{p.getOrDefault("pwd", ""), pending[1]});
                regCodes.remove(acc);
                log("registered " + acc);
                return state(0);
            }
            case "pwd_lost_2": {
                // 0: code sent, 1: asked again within a minute, 3: unknown account
                if (u == null) return state(3);
                Long at = pwdCodeAt.get(acc);
                if (at != null && System.currentTimeMillis() - at < 60000) return state(1);
                String code = code();
                pwdCodes.put(acc, code);
                pwdCodeAt.put(acc, System.currentTimeMillis());
                sms(u[1], "password", code);
                return state(0);
            }
            default: {
                // pwd_new_2: 0: changed, 3: unknown account, 4: wrong code
                if (u == null) return state(3);
                if (!p.getOrDefault("val", "").equals(pwdCodes.get(acc))) return state(4);
                u[0] = p.getOrDefault("new_pwd", "");
                pwdCodes.remove(acc);
                tokens.values().removeIf(acc::equals);
                log("new password for " + acc);
                return state(0);
            }
        }
    }

    /** Account id without the mail domain: "jdbb_138...@host" -> "jdbb_138...". */
    private static String account(String acc) {
        if (acc == null) return "";
        int at = acc.indexOf('@');
        return at >= 0 ? acc.substring(0, at) : acc;
    }

    private void sms(String phone, String what, String code) {
        lastCode.put(phone, code);
        log("SMS to " + phone + ": " + what + " code " + code);
    }

    // ------------------------------------------------------------------ devices

    private Watch byQr(String qr) {
        for (Watch w : watches.values()) if (w.qr.equals(qr)) return w;
        return null;
    }

    private Watch byPid(String pid) {
        for (Watch w : watches.values()) if (w.pid.equals(pid)) return w;
        return null;
    }

    /** The watch named by {qr} / {code} (its QR text) or by {pid, ak}; null if none matches. */
    private Watch find(Map<String, String> p) {
        if (p.containsKey("qr")) return byQr(p.get("qr"));
        if (p.containsKey("code")) return byQr(p.get("code"));
        Watch w = byPid(p.get("pid"));
        return w != null && w.akey.equals(p.get("ak")) ? w : null;
    }

    private Reply dev(String name, Map<String, String> p, String user) throws JSONException {
        switch (name) {
            case "list": {
                JSONArray arr = new JSONArray();
                for (Watch w : watches.values()) {
                    if (w.isMember(user)) arr.put(new JSONObject().put("id", w.id).put("p", user.equals(w.binder) ? 1 : 0));
                }
                return json(arr);
            }
            case "verify_iot": {
                Watch w = find(p);
                return json(w == null ? new JSONObject().put("state", 2) : new JSONObject().put("state", 0).put("no", w.tel));
            }
            case "bind":
            case "bind_pid": {
                // 0: bound, -1: already yours, 2: unknown watch, 3: bound by another account, 6: wrong key
                Watch w = name.equals("bind") ? byQr(p.get("code")) : byPid(p.get("pid"));
                if (w == null) return state(2);
                if (name.equals("bind_pid") && !w.akey.equals(p.get("ak"))) return state(6);
                int state = w.binder == null ? 0 : w.isMember(user) ? -1 : 3;
                if (state == 0) {
                    w.binder = user;
                    w.boundAt = now();
                    w.members.put(user, "");
                    log(user + " bound " + w.id);
                }
                return json(new JSONObject().put("state", state).put("id", w.id));
            }
            case "follow_req": {
                // 0: code sent to the binder, 2: unknown watch, 3: not bound, 4: you bound it,
                // 5: too many members, 8: you follow it already
                Watch w = find(p);
                if (w == null) return state(2);
                if (w.binder == null) return state(3);
                if (w.binder.equals(user)) return state(4);
                if (w.isMember(user)) return state(8);
                if (w.members.size() >= 6) return state(5);
                String code = code();
                String mobile = users.get(w.binder)[1];
                w.followCodes.put(user, code);
                sms(mobile, "follow " + w.id + " by " + user, code);
                return json(new JSONObject().put("state", 0).put("id", w.id).put("account", w.binder).put("mobile", mobile));
            }
            case "check_follow_val_code": {
                // 0: following, 2: unknown watch, 3: wrong code
                Watch w = watches.get(p.get("id"));
                if (w == null) return state(2);
                String code = w.followCodes.get(user);
                if (code == null || !code.equals(p.get("val"))) return state(3);
                w.followCodes.remove(user);
                w.members.put(user, "");
                log(user + " follows " + w.id);
                return state(0);
            }
            case "profile": {
                JSONObject o = new JSONObject();
                for (String id : p.getOrDefault("params", "").split(",")) {
                    Watch w = watches.get(id);
                    if (w == null) continue;
                    // uptime: seconds since bound
                    o.put(id, new JSONObject().put("vip", 0).put("iot", 0).put("cmd_s", w.cmdS).put("tel", w.tel).put("tid", "")
                            .put("uptime", w.binder == null ? "-1" : String.valueOf(now() - w.boundAt)));
                }
                return json(o);
            }
            case "patch_tid": {
                Watch w = find(p);
                if (w == null) return status(400);
                w.tel = p.getOrDefault("no", w.tel);
                return state(0);
            }
            default:
                break;
        }
        // the calls below concern one watch the account belongs to
        Watch w = watches.get(p.containsKey("pid") ? p.get("pid") : p.get("id"));
        if (w == null) return status(404);
        if (!w.isMember(user)) return status(403);
        switch (name) {
            case "members": {
                JSONObject list = new JSONObject();
                for (Map.Entry<String, String> m : w.members.entrySet()) list.put(m.getKey(), m.getValue());
                return json(new JSONObject().put("list", list).put("me", user).put("primary", w.binder)
                        .put("cus_wl", new JSONObject(w.cusWl)).put("invitation", new JSONArray(w.invitations)));
            }
            case "alias":
                w.members.put(user, p.getOrDefault("alias", ""));
                return state(0);
            case "unbind":
                if (user.equals(w.binder)) w.unbind(); else w.members.remove(user);
                log(user + " unbound " + w.id);
                return state(0);
            case "qr_review":
                return json(new JSONObject().put("qr", w.qr));
            case "invite": {
                // action 0 invites, 1 withdraws; per number 0 done, 1 already a member or invited
                JSONObject noState = new JSONObject();
                for (String no : p.getOrDefault("no", "").split(",")) {
                    if (no.isEmpty()) continue;
                    if ("1".equals(p.get("action"))) {
                        w.invitations.remove(no);
                        noState.put(no, 0);
                    } else if (w.invitations.contains(no) || w.members.containsKey("jdbb_" + no)) {
                        noState.put(no, 1);
                    } else {
                        w.invitations.add(no);
                        noState.put(no, 0);
                    }
                }
                return json(new JSONObject().put("state", 0).put("no_state", noState));
            }
            case "cmd_mode":
                if (!"1".equals(p.get("probe"))) w.settings.put("cmd_mode", new JSONObject(p));
                return state(0);
            case "dev_alias":
                w.settings.put("dev_alias", new JSONObject(p));
                return state(0);
            default:
                return status(404);
        }
    }

    // ------------------------------------------------------------------ documents and files

    private Reply sync(String did, String dir, Map<String, String> p, byte[] body) throws JSONException {
        String key = did + "\t" + p.getOrDefault("type", "");
        Object doc = docs.get(key);
        if (dir.equals("down")) {
            if (doc == null) return status(404);
            return doc instanceof JSONObject ? json(doc) : new Reply(200, (byte[]) doc, "application/octet-stream");
        }
        JSONObject in = null;
        try {
            in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException notJson) {
            docs.put(key, body);
        }
        if (in != null) {
            JSONObject merged = doc instanceof JSONObject ? (JSONObject) doc : new JSONObject();
            for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
                String k = it.next();
                merged.put(k, in.get(k));
            }
            docs.put(key, merged);
        }
        return state(0);
    }

    /** Keeps a file and answers its reference. */
    String storeFile(String did, String fn, byte[] data) {
        String r = "f" + token(10);
        files.put(r, new Object[]{did, fn, data});
        return r;
    }

    private Reply file(String name, Map<String, String> p, byte[] body, String user) throws JSONException {
        switch (name) {
            case "up": {
                if (body.length == 0) return status(400);
                String did = p.getOrDefault("did", "");
                String r = storeFile(did, p.getOrDefault("fn", ""), body);
                JSONObject answer = new JSONObject().put("r", r).put("arr", "0");
                Watch w = watches.get(did);
                if ("voice".equals(p.get("usage")) && w != null && w.isMember(user)) {
                    // a voice message to the watch: it gets a token and shows in the timeline
                    String tk = token(12);
                    w.timeline.add(w.entry("voice", tk, user, ""));
                    w.records.put(tk, new JSONObject().put("fn", p.get("fn")).put("r", r).put("len", "").put("ts", now()));
                    answer.put("sms_token", tk).put("bi_token", tk);
                }
                log(user + " uploaded " + p.get("fn") + " (" + body.length + " bytes) as " + r);
                return json(answer);
            }
            case "down": {
                Object[] f = files.get(p.get("r"));
                return f == null ? status(404) : new Reply(200, (byte[]) f[2], "application/octet-stream");
            }
            case "tk": {
                JSONObject o = new JSONObject();
                for (String r : p.getOrDefault("refs", "").split(",")) {
                    if (!files.containsKey(r)) continue;
                    String tk = token(12);
                    fileTks.put(tk, r);
                    o.put(r, new JSONObject().put("tk", tk));
                }
                return json(o);
            }
            case "multi": {
                // 2 bytes, count, 3-byte length per file; per file: ref length, ref, content
                ByteArrayOutputStream head = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
                int count = 0;
                for (String item : p.getOrDefault("params", "").split("\\|")) {
                    String[] f = item.split(",");
                    Object[] file = f.length > 1 && f[1].equals(fileTks.get(f[0])) ? files.get(f[1]) : null;
                    if (file == null) continue;
                    byte[] ref = f[1].getBytes(StandardCharsets.US_ASCII), content = (byte[]) file[2];
                    int len = 1 + ref.length + content.length;
                    head.write(len >> 16);
                    head.write(len >> 8);
                    head.write(len);
                    data.write(ref.length);
                    data.write(ref, 0, ref.length);
                    data.write(content, 0, content.length);
                    count++;
                }
                if (count == 0) return status(404);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                out.write(0);
                out.write(count);
                out.write(head.toByteArray(), 0, head.size());
                out.write(data.toByteArray(), 0, data.size());
                return new Reply(200, out.toByteArray(), "application/octet-stream");
            }
            default:
                return status(404);
        }
    }

    // ------------------------------------------------------------------ small helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return daysAgo(0);
    }

    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Seconds of a local "yyyy-MM-ddTHH:mm:ss"; 0 when it does not parse. */
    static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    static synchronized String token(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    private static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    private static Map<String, String> query(String q) {
        Map<String, String> p = new HashMap<>();
        if (q == null || q.isEmpty()) return p;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void log(String msg) {
        System.out.println("[cloud] " + msg);
    }
}
