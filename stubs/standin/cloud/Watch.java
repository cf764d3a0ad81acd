/*
 * Stand-in for a child's watch as the vendor cloud knows it: what it is (from watches.json), who
 * bound and follows it, what the app stored for it, and how it answers commands (it reports the
 * position and battery of its data file, and yesterday's track the data file lists).
 */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class Watch {
    /** id: the device id; pid and akey: the 8-character id and key printed on its label. */
    final String id, pid, akey, qr, addr, firmware;
    String tel;
    /** cmd_s 1: commands go through the cloud, 0: by SMS; tcp "1": the watch keeps a connection. */
    final int cmdS;
    final String tcp;
    final double lat, lng;
    final int accuracy, battery, steps;

    /** Account that bound the watch (null while unbound) and when. */
    String binder;
    long boundAt;
    /** Members (binder and followers) with their relation to the child. */
    final Map<String, String> members = new LinkedHashMap<>();
    /** White list of phone numbers the watch accepts calls from, with their names. */
    final Map<String, String> cusWl = new LinkedHashMap<>();
    final List<String> invitations = new ArrayList<>();
    /** Pending follow requests: requesting account -> code sent to the binder. */
    final Map<String, String> followCodes = new HashMap<>();
    /** Last parameters of each command, e.g. "sleep_mode" -> {in_ts, out_ts, ...}. */
    final Map<String, JSONObject> settings = new HashMap<>();
    String alarms = "[]", generalSettings = "[]";
    final List<JSONObject> fixes = new ArrayList<>();
    /** Yesterday's positions, from the data file's "yesterday" ({at "HH:mm", lat, lng}). */
    final List<JSONObject> pastFixes = new ArrayList<>();
    final List<JSONObject> timeline = new ArrayList<>();
    /** Recordings by the token of the command that made them. */
    final Map<String, JSONObject> records = new HashMap<>();
    final TreeMap<Integer, JSONObject> zones = new TreeMap<>();
    final Set<Integer> inside = new TreeSet<>();
    final JSONArray events = new JSONArray();
    int bonusTop, bonusCur;
    long tkSn = 0x1000;

    Watch(JSONObject o) throws JSONException {
        id = o.getString("id");
        pid = o.optString("pid");
        akey = o.getString("akey");
        qr = o.getString("qr");
        tel = o.getString("phone");
        lat = o.getDouble("lat");
        lng = o.getDouble("lng");
        accuracy = o.getInt("accuracy");
        battery = o.getInt("battery");
        steps = o.getInt("steps");
        addr = o.optString("addr");
        firmware = o.optString("firmware", "1.0.0");
        cmdS = o.optInt("cmd_s", 1);
        tcp = o.optString("tcp", "1");
        JSONArray yesterday = o.optJSONArray("yesterday");
        for (int i = 0; yesterday != null && i < yesterday.length(); i++) {
            JSONObject at = yesterday.getJSONObject(i);
            long t = CloudServer.seconds(CloudServer.daysAgo(1) + "T" + at.getString("at") + ":00");
            pastFixes.add(new JSONObject().put("timestamp", t).put("latitude", at.getDouble("lat"))
                    .put("longitude", at.getDouble("lng")).put("from", 1).put("range", accuracy).put("addr", addr));
        }
    }

    boolean isMember(String acc) {
        return members.containsKey(acc);
    }

    /**
     * A position report with the command's token; from is 1 for GPS, 2 for Wi-Fi. Entering or
     * leaving a geofence adds an event.
     */
    JSONObject report(String tk, int from, String cmd) throws JSONException {
        JSONObject f = new JSONObject().put("timestamp", CloudServer.now()).put("latitude", lat).put("longitude", lng)
                .put("from", from).put("range", accuracy).put("addr", addr).put("battery", battery).put("net", 1)
                .put("cmd", cmd).put("token", tk);
        fixes.add(f);
        for (Map.Entry<Integer, JSONObject> z : zones.entrySet()) {
            JSONObject p = z.getValue();
            boolean in = distance(lat, lng, p.optDouble("latitude"), p.optDouble("longitude")) <= p.optDouble("radius", 0);
            if (in != inside.contains(z.getKey())) {
                if (in) inside.add(z.getKey()); else inside.remove(z.getKey());
                String event = in ? "arrive" : "leave";
                events.put(new JSONObject().put("cb", "sz:" + event + ":" + tk)
                        .put("desc", (in ? "Arrived at " : "Left ") + p.optString("alias")));
            }
        }
        return f;
    }

    /**
     * Answers a command: every command is taken ("na" 0, "arr" 0: not in arrears) and gets a
     * token; locating makes a position report, recording makes a short recording.
     */
    JSONObject control(String cmd, Map<String, String> p, String user, CloudServer server) throws JSONException {
        String tk = CloudServer.token(12);
        settings.put(cmd, new JSONObject(p));
        switch (cmd) {
            case "normal_loc":
            case "urgent_loc":
                report(tk, 1, cmd);
                break;
            case "wifi_loc":
                report(tk, 2, cmd);
                break;
            case "record":
                int len = parse(p.get("len"), 10);
                report(tk, 1, "record_loc"); // the position the watch sends with a recording
                String r = server.storeFile(id, "rec_" + tk + ".amr", silentAmr(len));
                records.put(tk, new JSONObject().put("fn", "rec_" + tk + ".amr").put("r", r).put("len", String.valueOf(len))
                        .put("ts", CloudServer.now()));
                timeline.add(entry("record", tk, user, ""));
                break;
            case "hello_lt":
                timeline.add(entry("hello_lt", tk, user, p.get("txt")));
                break;
            case "seczone":
                editZone(p);
                break;
            case "bonus_incre":
                bonusCur += parse(p.get("count"), 0);
                break;
            case "bonus_top":
                bonusTop = parse(p.get("count"), 0);
                break;
            case "cus_wl_multi":
                // "action,number,name|..." with action 1 = remove, 2 = add or change
                for (String item : p.getOrDefault("params", "").split("\\|")) {
                    String[] f = item.split(",", 3);
                    if (f.length < 2) continue;
                    if ("1".equals(f[0])) cusWl.remove(f[1]); else cusWl.put(f[1], f.length > 2 ? f[2] : "");
                }
                break;
            case "dev_alarm":
                alarms = p.getOrDefault("params", "[]");
                break;
            case "gen_set":
                generalSettings = p.getOrDefault("params", "[]");
                break;
            default:
                break;
        }
        return new JSONObject().put("na", "0").put("arr", "0").put("tk", tk).put("op", cmd);
    }

    JSONObject entry(String cmd, String tk, String by, String text) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("token", tk).put("by", by).put("text", text == null ? "" : text)
                .put("ts", CloudServer.now());
    }

    /** action 0 adds (with the given id or the next free one), 1 deletes, 2 changes. */
    private void editZone(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "0");
        Integer id = p.containsKey("id") ? Integer.valueOf(p.get("id")) : null;
        if ("1".equals(action)) {
            if (id != null) {
                zones.remove(id);
                inside.remove(id);
            }
            return;
        }
        if (id == null) id = zones.isEmpty() ? 1 : zones.lastKey() + 1;
        JSONObject zone = "2".equals(action) && zones.containsKey(id) ? zones.get(id) : new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("action") && !e.getKey().equals("id")) zone.put(e.getKey(), e.getValue());
        }
        zones.put(id, zone);
    }

    /**
     * What the app reads about the watch; null for an unknown resource.
     */
    Object resource(String res, Map<String, String> p) throws JSONException {
        switch (res) {
            case "gps_loc": {
                String tk = p.get("token");
                for (int i = fixes.size() - 1; i >= 0; i--) {
                    if (tk == null || tk.equals(fixes.get(i).optString("token"))) return fixes.get(i);
                }
                return new JSONObject();
            }
            case "gps_history": {
                long begin = CloudServer.seconds(p.get("begin")), end = CloudServer.seconds(p.get("end"));
                JSONArray arr = new JSONArray();
                List<JSONObject> all = new ArrayList<>(pastFixes);
                all.addAll(fixes);
                for (JSONObject f : all) {
                    long t = f.optLong("timestamp");
                    if (t >= begin && t <= end) arr.put(f);
                }
                return arr;
            }
            case "timeline": {
                int start = Math.max(0, Math.min(parse(p.get("start"), 0), timeline.size()));
                return new JSONObject().put("end", timeline.size()).put("list", new JSONArray(timeline.subList(start, timeline.size())));
            }
            case "record_manifest":
                return records.get(p.get("token"));
            case "rec_mnf_multi": {
                JSONObject o = new JSONObject();
                for (String tk : p.getOrDefault("params", "").split(",")) {
                    if (records.containsKey(tk)) o.put(tk, records.get(tk));
                }
                return o;
            }
            case "tk_sn":
                return new JSONObject().put("tcp", tcp).put("tk_sn", Long.toHexString(tkSn++));
            case "auto_loc_params": {
                JSONObject set = settings.get("set_auto_loc_params");
                return new JSONObject().put("state", 0).put("p", set == null ? 0 : set.optInt("p"))
                        .put("c", set == null ? 600 : set.optInt("c")).put("g", set == null ? 600 : set.optInt("g"));
            }
            case "seczone": {
                JSONObject o = new JSONObject();
                for (Map.Entry<Integer, JSONObject> z : zones.entrySet()) o.put(String.valueOf(z.getKey()), new JSONObject().put("p", z.getValue()));
                return o;
            }
            case "sz_events":
                return events;
            case "info":
                return new JSONObject().put("qsc_ver", firmware).put("wifi_ver", firmware);
            case "stat_steps_with_date": {
                JSONObject saved = new JSONObject();
                String today = CloudServer.today();
                for (String d : p.getOrDefault("d", today).split(",")) saved.put(d, d.equals(today) ? steps : 0);
                return new JSONObject().put("ratio", Math.min(99, steps / 100)).put("ts", CloudServer.now()).put("saved_steps", saved);
            }
            case "bonus_stat":
                return new JSONObject().put("top", bonusTop).put("cur", bonusCur);
            case "dev_alarm":
                return new JSONArray(alarms);
            case "gen_set":
                return new JSONArray(generalSettings);
            default:
                return null;
        }
    }

    /** Reset when the binder unbinds: nobody is a member any more. */
    void unbind() {
        binder = null;
        boundAt = 0;
        members.clear();
        cusWl.clear();
        invitations.clear();
        followCodes.clear();
    }

    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** An AMR-NB file of len seconds of "no data" frames (silence), 50 frames a second. */
    static byte[] silentAmr(int len) {
        byte[] head = "#!AMR\n".getBytes();
        byte[] data = new byte[head.length + 50 * Math.max(1, len)];
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) data[i] = 0x7C;
        return data;
    }
}
