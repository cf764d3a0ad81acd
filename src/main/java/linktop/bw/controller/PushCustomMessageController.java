/*
 * Runnable that turns a pushed custom message into one status-bar notification. run strips the
 * "custom:" marker and parses the rest as JSON. Only for ver 1 does it pass title, text and event
 * to showNotification, which builds a big-text notification that can open a URI when tapped.
 */
package linktop.bw.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.NotifyUtils;

public class PushCustomMessageController implements Runnable{

    private String mMessage;
    private Context mContext;

    public PushCustomMessageController(Context context, String message){
        mContext = context;
        mMessage = message;
    }

    @Override
    public void run() {

        // String.replace removes every "custom:" occurrence, not just a leading one. A null
        // message throws here, outside the try.
        mMessage = mMessage.replace("custom:","");

        try {
            JSONObject json = new JSONObject(mMessage);
            // optInt gives 0 when ver is missing or not numeric, so such payloads, like any other
            // version, show nothing. Malformed JSON is only printed.
            int ver = json.optInt("ver");
            if(ver == 1){
                String title = json.optString("title");
                String text = json.optString("text");
                String event = json.optString("event");
                showNotification(title,text,event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showNotification(String title,String text,String event){
        NotifyUtils.notify(mContext);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        // A text of 19 or more characters shows a fixed hint in the collapsed view and appears in
        // full only when expanded; a 10-character text appears directly. PRIORITY_MAX matters on
        // releases before API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "1") .setStyle(style)
                .setContentTitle(title)
                .setContentText(text.length()>=19?"双指上下展开查看详情":text)
                .setPriority(Notification.PRIORITY_MAX);

        if(Build.VERSION.SDK_INT > 25) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else{
            builder.setSmallIcon(R.mipmap.ic_kids);
        }
        // Only a non-empty event gets a tap action: it is parsed as a URI and opened with
        // ACTION_VIEW.
        if(!TextUtils.isEmpty(event)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(event));
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
        }
        NotificationManager manager  = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        if(Build.VERSION.SDK_INT > 25) {
            NotificationChannel mChannel = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 8 means each custom message replaces the previous one. The badge is applied
        // without the isBadgeCounterSupported check used in PushController.
        manager.notify(8,notification);

        BearApplication.badgeCount ++;
        if(BearApplication.badgeCount!=0) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
    }
}
