// Stand-in for the JPush SDK's JPushMessageReceiver (cn.jpush.android.service), which no registry
// serves. A push is a broadcast with action ACTION_RECEIVE_MESSAGE (the app's manifest routes it
// to its subclass) carrying the extras EXTRA_MESSAGE and EXTRA_EXTRA; onReceive makes a
// CustomMessage of them and hands it to onMessage. A test or the cloud stand-in delivers a push
// with newPushIntent(...) and Context.sendBroadcast.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** The push's text (CustomMessage.message). A push without it arrives with "". */
    public static final String EXTRA_MESSAGE = "message";
    /** The push's extra data, a JSON string (CustomMessage.extra). */
    public static final String EXTRA_EXTRA = "extra";

    /** A push broadcast for the app of the given context. */
    public static Intent newPushIntent(Context context, String message, String extra) {
        return new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_EXTRA, extra);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        CustomMessage customMessage = new CustomMessage();
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        customMessage.message = message == null ? "" : message;
        customMessage.extra = intent.getStringExtra(EXTRA_EXTRA);
        onMessage(context, customMessage);
    }

    /** A pass-through push arrived. */
    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
