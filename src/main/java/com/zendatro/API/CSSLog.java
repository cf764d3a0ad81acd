package com.zendatro.API;

import android.util.Log;

/**
 * Logging switch of the cloud client; requests and answers are logged only while DEBUG is on.
 */
public class CSSLog {
    public static boolean DEBUG = false;

    static void d(String msg) {
        if (DEBUG) {
            Log.d("CSS", msg);
        }
    }
}
