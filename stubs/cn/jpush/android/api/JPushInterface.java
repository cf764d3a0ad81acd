// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
// There is no push server here: init gives the install a registration id once (kept in shared
// preferences, so it is the same on every start), and pushes arrive as broadcasts that
// cn.jpush.android.service.JPushMessageReceiver turns into CustomMessages.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "standin_jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    /** Debug logging of the push SDK; this stand-in logs nothing either way. */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers this install: makes its registration id if it has none yet. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
    }

    /** The id made by init, or "" before init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Marks an activity's resume for usage statistics, which this stand-in does not collect. */
    public static void onResume(Context context) {
    }

    /** Marks an activity's pause for usage statistics, which this stand-in does not collect. */
    public static void onPause(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
