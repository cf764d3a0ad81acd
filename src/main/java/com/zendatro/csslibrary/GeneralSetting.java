package com.zendatro.csslibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds general settings of the kinds the watch knows. A setting travels as
 * {"act": ..., "kind": ..., "value": ...}.
 */
public class GeneralSetting implements GeneralSettingInf {

    /**
     * Three daily periods "HHmm_HHmm" (morning, afternoon, night), each switched on or off, and
     * the days they repeat on as a 7-bit mask. Value: "am,pm,night,days,amOn,pmOn,nightOn".
     */
    public class GS2 extends GSobj {
        private final String am, pm, nt;
        private final int days;
        private final boolean amStart, pmStart, ntStart;

        public GS2(String act, String am, String pm, String nt, int days, boolean amStart, boolean pmStart, boolean ntStart) {
            super(act);
            this.am = am;
            this.pm = pm;
            this.nt = nt;
            this.days = days;
            this.amStart = amStart;
            this.pmStart = pmStart;
            this.ntStart = ntStart;
        }

        public String getam() {
            return am;
        }

        public String getpm() {
            return pm;
        }

        public String getnt() {
            return nt;
        }

        public int getDays() {
            return days;
        }

        public boolean isAmstart() {
            return amStart;
        }

        public boolean isPmstart() {
            return pmStart;
        }

        public boolean isNtstart() {
            return ntStart;
        }

        @Override
        public String getValue() {
            return am + "," + pm + "," + nt + "," + days + "," + (amStart ? 1 : 0) + "," + (pmStart ? 1 : 0) + "," + (ntStart ? 1 : 0);
        }

        @Override
        public int getKind() {
            return 2;
        }
    }

    /** A switch; value "1" on, "0" off. */
    public class GS4 extends GSobj {
        private final boolean on;

        public GS4(String act, boolean on) {
            super(act);
            this.on = on;
        }

        @Override
        public String getValue() {
            return on ? "1" : "0";
        }

        @Override
        public int getKind() {
            return 4;
        }
    }

    /** A number, e.g. the daily step target. */
    public class GS13 extends GSobj {
        private final int target;

        public GS13(String act, int target) {
            super(act);
            this.target = target;
        }

        public int getTarget() {
            return target;
        }

        @Override
        public String getValue() {
            return String.valueOf(target);
        }

        @Override
        public int getKind() {
            return 13;
        }
    }

    /** A setting of a kind this app does not edit, kept as its text. */
    public class GSText extends GSobj {
        private final String value;
        private final int kind;

        GSText(String act, int kind, String value) {
            super(act);
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public int getKind() {
            return kind;
        }
    }

    static JSONObject toJson(GSobj gs) throws JSONException {
        return new JSONObject().put("act", gs.getAct()).put("kind", gs.getKind()).put("value", gs.getValue());
    }

    /** Rebuilds a setting from its JSON form; a malformed value is kept as text. */
    GSobj fromJson(JSONObject o) {
        String act = o.optString("act");
        int kind = o.optInt("kind");
        String value = o.optString("value");
        try {
            if (kind == 2) {
                String[] p = value.split(",");
                return new GS2(act, p[0], p[1], p[2], Integer.parseInt(p[3]), "1".equals(p[4]), "1".equals(p[5]), "1".equals(p[6]));
            } else if (kind == 4) {
                return new GS4(act, "1".equals(value));
            } else if (kind == 13) {
                return new GS13(act, Integer.parseInt(value));
            }
        } catch (RuntimeException e) {
            // falls through to the text form
        }
        return new GSText(act, kind, value);
    }
}
