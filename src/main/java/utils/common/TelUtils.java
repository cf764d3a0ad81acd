package utils.common;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

/**
 * Phone calls and text messages to a watch's SIM (or any number).
 */
public class TelUtils {
    private static int requestCode = 0;

    private TelUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Calls the number. With the call permission the call is placed at once; without it the
     * dialer opens with the number filled in.
     */
    public static void callToWatch(Context context, String tel) {
        Uri uri = Uri.parse("tel:" + tel);
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("TelUtils", "no app to call " + tel);
        }
    }

    /**
     * Sends a text message. Its results come back as the broadcasts "action_msm_send" (sent or
     * not, in the result code) and "action_msm_delivered" (received by the other side), each
     * carrying the given extras, for SmsResultReceiver.
     *
     * @throws IllegalArgumentException when the number or the message is empty
     */
    public static void sendMsmToWatch(Context context, String tel, String msg, Bundle extras) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentIntent = resultIntent(context, PidJudgeUtils.ACTION_MSM_SEND, extras);
        PendingIntent deliveredIntent = resultIntent(context, PidJudgeUtils.ACTION_MSM_DELIVERED, extras);
        // One part holds 70 characters in any alphabet; a longer text goes in several parts, and
        // only the last part reports back.
        ArrayList<String> parts = msg == null || msg.length() <= 70 ? null : smsManager.divideMessage(msg);
        if (parts != null && parts.size() > 1) {
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                boolean last = i == parts.size() - 1;
                sentIntents.add(last ? sentIntent : null);
                deliveredIntents.add(last ? deliveredIntent : null);
            }
            smsManager.sendMultipartTextMessage(tel, null, parts, sentIntents, deliveredIntents);
        } else {
            smsManager.sendTextMessage(tel, null, msg, sentIntent, deliveredIntent);
        }
    }

    private static synchronized PendingIntent resultIntent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Each message gets its own request code, so a later message does not replace the extras
        // of one still waiting for its results.
        return PendingIntent.getBroadcast(context, requestCode++, intent, flags);
    }
}
