package com.zendatro.csslibrary;

/**
 * General settings of a watch: each is an act (its name, e.g. "gs_refph") and a value in the text
 * form of its kind (see GeneralSetting).
 */
public interface GeneralSettingInf {

    abstract class GSobj {
        private final String act;

        protected GSobj(String act) {
            this.act = act;
        }

        public String getAct() {
            return act;
        }

        /** The value as the watch stores it. */
        public abstract String getValue();

        /** The kind of value: 2 time periods, 4 switch, 13 number, 0 other. */
        public abstract int getKind();

        @Override
        public String toString() {
            return act + "=" + getValue();
        }
    }
}
