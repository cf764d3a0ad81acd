package com.zendatro.csslibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alarm clock of a watch: ringtone, time "HHmm", days of the week as a 7-bit mask (dol), a
 * note and whether it is on.
 */
public class DevAlarm {
    private final int mussicID;
    private final String time;
    private final int dol;
    private final String note;
    private final boolean start;

    public DevAlarm(int mussicID, String time, int dol, String note, boolean start) {
        this.mussicID = mussicID;
        this.time = time;
        this.dol = dol;
        this.note = note;
        this.start = start;
    }

    public int getMussicID() {
        return mussicID;
    }

    public String getTime() {
        return time;
    }

    public int getDol() {
        return dol;
    }

    public String getNote() {
        return note;
    }

    public boolean isStart() {
        return start;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("ring", mussicID).put("time", time).put("dol", dol)
                .put("note", note == null ? "" : note).put("on", start ? 1 : 0);
    }

    static DevAlarm fromJson(JSONObject o) {
        return new DevAlarm(o.optInt("ring"), o.optString("time", "0000"), o.optInt("dol"),
                o.optString("note"), o.optInt("on") == 1);
    }

    @Override
    public String toString() {
        return "DevAlarm[time=" + time + ", ring=" + mussicID + ", dol=" + dol + ", note=" + note + ", start=" + start + "]";
    }
}
