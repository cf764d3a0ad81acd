/*
 * Wraps android.util.Log so each call logs only while DEBUG is true, using a fixed tag for the
 * one-argument forms. saveDate writes timestamped messages to a file on a background thread.
 */
package utils.common;

import android.util.Log;

/**
 * Log输出类
 */
public class LogUtils {
    private static final String TAG = "CYM";

    private LogUtils() {
        // Throwing here leaves the class with no usable instances, even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Public and mutable. Setting it false silences every method here except saveDate, which
     * ignores it.
     */
    public static boolean DEBUG = true;

    public static void i(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {

        if (DEBUG)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (DEBUG)
            Log.v(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG)
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG)
            Log.w(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (DEBUG)
            Log.wtf(tag, msg);
    }

    public static void saveDate(String msg) {
        // The timestamp and the message are each followed by CRLF and built on the caller's
        // thread. The write then runs on a new thread per call, so two quick calls have no fixed
        // write order.
        final String dateStr = ConvertUtil.convertToSvsHistory(System.currentTimeMillis()) + "\r\n" + msg + "\r\n";
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveFile(Config.getAppFilePath(Config.qrimgPath, "log.txt"),
                        dateStr.getBytes());
            }
        }).start();
    }

}
