/*
 * Triggers the user's vibration and sound preferences through NotifyUtils, then posts a
 * high-priority expandable text notification. A tap opens the given intent once, or an empty
 * intent when none is given. On Android O and later, channel "1" is created or updated with the
 * title as its name before posting.
 */
package utils.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zendatro.jdkids.R;

public class NotificationUtil {
    public static void show(Context context,String title,String msg,Intent intent){
        NotifyUtils.notify(context);//震动、声音
        LogUtils.e("---NotificationUtil","msg: "+msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"1")
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(msg)
                //最高优先级
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Picks a different small icon above API 25.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else {
            builder.setSmallIcon(R.mipmap.ic_kids);
        }
        if(intent != null){
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            builder.setContentIntent(pendingIntent);
        }else{

            Intent intent0 = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent0, 16);
            builder.setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is the current title, so each call renames channel "1" to the
            // latest title. Creating an existing id does not add a second channel.
            NotificationChannel chan = new NotificationChannel("1",
                    title, //  user visible channel name
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(chan);
        }

        //设置 该通知 自动 移除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 898 means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(898,notification);

    }
}
