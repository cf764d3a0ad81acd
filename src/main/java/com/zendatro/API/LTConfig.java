/*
 * Holds server-selection codes, mutable host and port strings for the service endpoints, and a
 * helper that reads a string from the app's manifest meta-data through the PackageManager.
 */
package com.zendatro.API;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class LTConfig {
    /**
     * Host choice codes 0 to 3; SERVER_HOST holds one of them.
     */
    private static final int SERVER_5BANDS = 0;
    private static final int SERVER_218 = 1;
    private static final int SERVER_CDHR = 2;
    private static final int SERVER_ALIYUN = 3;

    /**
     * A separate code series for SERVER_TK, reusing the values 0 and 1 of the host codes.
     */
    private static final int SERVER_TK_GEN = 0;
    private static final int SERVER_TK_SHANXI = 1;
    private static int SERVER_HOST = SERVER_ALIYUN;
    private static int SERVER_TK = SERVER_TK_SHANXI;
    /**
     * These address fields are public and not final, so any caller can reassign them at runtime.
     */
    public static String HOST = "203.0.113.10:8000";
    public static String DOWNHOST = "203.0.113.10:8004";
    public static String GET_TOKEN_HOST = "203.0.113.10:8002";
    public static String PAYMENT_HOST = "http://203.0.113.10:8009";
    public static String SERVER_DOMAIN = "203.0.113.10";
    public static String SETVER_IP_ADDR = "203.0.113.10";
    public static String TK = "shanxi_tk";

    /**
     * Reads a string value from the application's manifest meta-data.
     * Returns null if the context or key is missing, or the value cannot be read.
     */
    public static String getAppMetaData(Context context, String key) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // The GET_META_DATA flag is required; without it, metaData comes back null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        // Bundle.getString yields null when the key is absent or its value is not
                        // a String.
                        value = applicationInfo.metaData.getString(key);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is only logged, so the method still returns null.
                e.printStackTrace();
            }
        }
        return value;
    }

}
