/*
 * Turns pushed watch events (location reports, recordings, environment-listening results and
 * system alerts) into either an in-app broadcast or a status-bar notification. Each entry point
 * compares the event's device id with BearApplication.deviceId and calls isRunningForeground. On a
 * match it sends a broadcast with an action string such as "locMessage" or "systemMsg"; otherwise
 * one of the notification builders runs. The builders share one pattern: channel "1", an icon
 * chosen by API level, a one-shot PendingIntent whose request code equals the notification id,
 * auto-cancel, and then a bump of the static BearApplication.badgeCount, which is pushed to the
 * launcher badge. searchAdr provides blocking reverse geocoding for subclasses.
 */
package linktop.bw.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.jdkids.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.InteractiveFragment;

import me.leolin.shortcutbadger.ShortcutBadger;

import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

public class PushController  implements GeoInterface{

    /**
     * Base ids per message kind. The builders add the device id's String.hashCode(), so each
     * device gets its own slot per kind and a newer message of that kind replaces the older one.
     * For a pid of "A" (hashCode 65), an SOS recording uses 14+65=79 and a hello recording uses
     * 16+65=81. The int sum wraps silently on overflow and can be negative.
     */
    public static final int sysNotifyID = 12;
    public static final int locNotifyID = 13;
    public static final int sosNotifyID = 14;
    public static final int recNotifyID = 15;
    public static final int heloNotifyID = 16;
    public static final int defNotifyID = 22;
    public static final int loc_Notify = 17;

    private String context_str =null;

    public String getContext_str() {
        return context_str;
    }

    public void setContext_str(String context_str) {
        this.context_str = context_str;
    }

    /**
     * 显示普通位置信息
     * @param objs
     * @param ctx
     * @param b
     */
    void showMsg(LocBean objs, Context ctx, boolean b) {
        String pid  = objs.getDeviceid();
        // issame is true only when the report comes from the device held in
        // BearApplication.deviceId, which must be non-null or equals throws.
        boolean issame = false;
        //判断是否相同手表
        if(BearApplication.deviceId.equals(pid))
            issame = true;
        boolean isForeground = isRunningForeground(ctx);

        if (isForeground) {
            if (issame) {
                Intent intent = new Intent();
                // For that device the LocBean reaches in-app receivers through the "locMessage"
                // broadcast and no notification is shown. needmap passes b through unchanged.
                intent.putExtra("data", objs);
                intent.putExtra("needmap", b);
                intent.setAction("locMessage");
                ctx.sendBroadcast(intent);
            } else {
                Intent _intemt = new Intent();
                _intemt.setClass(ctx, MainActivity.class);
                Bundle budle = new Bundle();
                budle.putSerializable("data", objs);
                budle.putBoolean("needmap", b);
                budle.putBoolean("notify", true);
                budle.putString("pid", objs.getDeviceid());
                _intemt.putExtra("notify", true);
                _intemt.putExtra("pid", objs.getDeviceid());
                _intemt.putExtra("isForeground", isForeground);

                _intemt.setAction("locMessage");
                _intemt.putExtras(budle);
                // For any other device the user gets a status-bar notification. Its tap intent is
                // built inside showLocNotification.
                showLocNotification(ctx, objs);
            }
        } else {
            Intent _intemt = new Intent();
            _intemt.setClass(ctx, MainActivity.class);

            Bundle budle = new Bundle();
            budle.putSerializable("data", objs);
            budle.putBoolean("needmap", b);
            budle.putBoolean("notify", true);
            budle.putString("pid", objs.getDeviceid());
            _intemt.putExtra("notify", true);
            _intemt.setAction("locMessage");
            _intemt.putExtras(budle);
            showLocNotification(ctx, objs);
        }
    }

    /**
     * 显示位置推送消息通知
     * @param ctx
     * @param objs
     */
    private void showLocNotification(Context ctx, LocBean objs) {
        NotifyUtils.notify(ctx);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "1");
        // API 26 and later (SDK_INT > 25) get ic_tarck_child and older releases get ic_kids. The
        // same test decides whether channel "1" is registered below.
        if(Build.VERSION.SDK_INT > 25) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else{
            builder.setSmallIcon(R.mipmap.ic_kids);
        }

        String nameOfkid = BearApplication.getInstance().getNameOfkid(ctx,objs.getDeviceid());
        String cmd = objs.getCmd();

        String title   = "";
        String content = "";

        // Title and text depend on the report's cmd. record_loc, normal_loc and urgent_loc each
        // have their own wording. Any other value, null included, falls to the generic pair
        // because the literal-first equals never throws. The address is appended as-is, so a null
        // address shows as "null".
        if("record_loc".equals(cmd)){
            content = "您的"+nameOfkid+"录音时的位置:"+objs.address;
            title = "录音位置信息";
        }else if("normal_loc".equals(cmd)){
            content = "您的"+nameOfkid+"上报位置:" + objs.address;
            title = "定位提示";
        }else if("urgent_loc".equals(cmd)){
            content = "您的"+nameOfkid+"位置为:" + objs.address;
            title = "紧急定位";
        }else{
            content = "您的"+nameOfkid+"位置信息" + objs.address;
            title = "定位消息";
        }
        // For example, deviceid "A" gives 17+65=82, which is used both as the notification id and
        // as the PendingIntent request code.
        int notifyID = loc_Notify+objs.getDeviceid().hashCode();


        //位置信息变动通知
        builder.setContentTitle(title);
        builder.setContentText(content);

        Intent intent_ = new Intent(ctx, MainActivity.class);
        PendingIntent pen = PendingIntent.getActivity(ctx, notifyID, intent_, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pen);
        NotificationManager manager  = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification         = builder.build();
        // Channel "1" is registered before notify because API 26+ drops notifications posted to an
        // unregistered channel. Re-registering the same id only refreshes its visible name to the
        // latest title.
        if(Build.VERSION.SDK_INT > 25) {
            NotificationChannel mChannel  = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyID,notification);


        // badgeCount is a static counter shared by every builder. It grows by one per
        // notification, and the badge is applied only where the launcher supports counters.
        BearApplication.badgeCount ++;
        if(BearApplication.badgeCount!=0 &&  ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
    }
    /**
     * 显示录音的通知
     * @param objs
     * @param ctx
     */
    void showMsg(PushMsgBRObject objs, Context ctx) {
        String pid = objs.getPid();
        boolean issame = false;
        if(BearApplication.deviceId.equals(pid))
            issame = true;

        boolean isForeground = isRunningForeground(ctx);

        // Same routing as the location variant: the matching device gets a "recordMessage"
        // broadcast carrying the PushMsgBRObject, and any other device gets a recording
        // notification.
        if(isForeground) {
            if(issame){
                Intent _intemt = new Intent();
                _intemt.putExtra("data",objs);
                _intemt.setAction("recordMessage");
                ctx.sendBroadcast(_intemt);
            }else
                showNotifyRec(objs,ctx, isForeground);
        }else{
            InteractiveFragment.needReFresh = true;
            showNotifyRec(objs,ctx, isForeground);
        }
    }

    private void showNotifyRec(PushMsgBRObject objs, Context ctx, boolean isForeground) {
        String nameOfkid = BearApplication.getInstance().getNameOfkid(ctx,objs.getPid());
        Intent intent = new Intent();

        // Both branches target MainActivity with action "recordMessage" and a Bundle holding pid,
        // data and notify. The foreground branch also puts pid and isForeground as top-level
        // extras.
        if(!isForeground){
            intent.setClass(ctx,MainActivity.class);
            Bundle b = new Bundle();
            b.putString("pid",objs.getPid());
            b.putSerializable("data",objs);
            b.putBoolean("notify",true);
            intent.putExtra("notify",true);
            intent.setAction("recordMessage");
            intent.putExtras(b);
        }else{

            intent.setClass(ctx,MainActivity.class);
            Bundle b = new Bundle();
            b.putString("pid",objs.getPid());
            b.putSerializable("data",objs);
            b.putBoolean("notify",true);
            intent.putExtra("pid",objs.getPid());
            intent.putExtra("isForeground",isForeground);
            intent.putExtra("notify",true);
            intent.setAction("recordMessage");
            intent.putExtras(b);
        }

        try {
            // valueOf needs the exact constant name, case included, and a null cmd throws as well.
            // Constants other than sos_record and hello_record reach default, so only those two
            // produce a notification.
            PushCb cmd = PushCb.valueOf(objs.getCmd());
            switch (cmd) {
                case sos_record:
                    // SOS and hello use different base ids (14 and 16), so both kinds from one
                    // device can be shown side by side.
                    showRecordKindNotification(ctx, objs.getPid(), "SOS录音提醒", "您的" +nameOfkid+"发来紧急求救录音，建议您立即收听", intent, sosNotifyID+objs.getPid().hashCode());
                    break;
                case hello_record:
                    showRecordKindNotification(ctx, objs.getPid(),"录音提醒", "您的" +nameOfkid+"发来一段最新录音", intent, heloNotifyID+objs.getPid().hashCode());
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            // 未知的命令类型不显示通知
        }
    }

    /**
     * 发送new录音,通知的提醒信息
     * @param ctx
     * @param pid
     * @param title_str
     * @param context_str
     * @param intent_
     * @param nid
     */
    void showRecordKindNotification(Context ctx, String pid, String title_str, String context_str, Intent intent_, int nid){
        // Shared by recording and environment-listening alerts. The caller supplies the tap intent
        // and nid, which doubles as the PendingIntent request code. This builder leaves sound and
        // vibration defaults untouched.
        NotifyUtils.notify(ctx);
        // This uses channel "1", like the other builders here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "1")
                .setContentTitle(title_str)
                .setContentText(context_str);
        if(Build.VERSION.SDK_INT > 25) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else{
            builder.setSmallIcon(R.mipmap.ic_kids);
        }
        PendingIntent pen = PendingIntent.getActivity(ctx, nid, intent_, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pen);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification= builder.build();
        if(Build.VERSION.SDK_INT > 25) {
            NotificationChannel mChannel = new NotificationChannel("1", title_str, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(nid,notification);

        BearApplication.badgeCount ++;
        if(BearApplication.badgeCount!=0 &&  ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
    }

    /**
     * 显示位置通知
     * @param ctx
     * @param pid
     * @param bean
     * @param fn
     * @param content
     * @param title
     * @param notifyID
     */
    void showLocNotification(Context ctx, String pid, LocBean bean, String fn, String content, String title, int notifyID){
        LogUtils.wtf("showLocNotification:"+fn,"strcontext:"+bean);
        boolean is_vibrate = SPUtils.getisVibrate(ctx);
        boolean is_voice = SPUtils.getisVoice(ctx);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "1")
                .setContentTitle(title)
                .setContentText(content);
        if(Build.VERSION.SDK_INT > 25) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else{
            builder.setSmallIcon(R.mipmap.ic_kids);
        }
        // The tap intent is built from the application context and carries the "to" and "how"
        // extras. bean is added only when non-null and fn only when non-empty, so the receiving
        // activity must treat both as optional.
        Intent intent_ = new Intent(ctx.getApplicationContext(), MainActivity.class);
        intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_.putExtra("to", "constant");
        intent_.putExtra("how", "reflashactivity");
        if(bean != null){
            intent_.putExtra("bean", bean);
        }
        if(fn != null && !"".equals(fn)){
            intent_.putExtra("fn", fn);
        }
        PendingIntent pen = PendingIntent.getActivity(ctx, notifyID, intent_, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pen);
        //设置震动和铃声
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Sound and vibration follow the switches read through SPUtils. Both on gives DEFAULT_ALL,
        // one on gives just that default, and neither leaves defaults at 0.
        if(is_voice&&is_vibrate){
            notification.defaults = Notification.DEFAULT_ALL;
        }else if(is_vibrate){
            notification.defaults = Notification.DEFAULT_VIBRATE;
        }else if(is_voice){
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        if(Build.VERSION.SDK_INT > 25) {
            NotificationChannel mChannel = new NotificationChannel("1", title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyID,notification);

        BearApplication.badgeCount ++;
        if(BearApplication.badgeCount!=0 &&  ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
    }

    public void showSysMsg(String pid, LocBean msg, String en, String ch,final Context context,String user_id){
        // Same-device system messages are broadcast as "systemMsg" with the raw title en and text
        // ch. Otherwise a notification opens LogsSysMapsActivity with the alert's coordinates,
        // range, source and timestamp.
        boolean issame = false;
        if(BearApplication.deviceId.equals(pid))
            issame = true;

        //前台运行显示提醒
        if(isRunningForeground(context)){
            //相同手表发送广播
            if(issame) {
                Intent intent = new Intent();
                intent.putExtra("data", msg);
                intent.putExtra("title", en);
                intent.putExtra("des", ch);
                intent.putExtra("pid", pid);
                intent.setAction("systemMsg");
                context.sendBroadcast(intent);
            }else{
                //发送通知栏信息
                Intent intent = new Intent();
                String _adr = BearApplication.getInstance().getNameOfkid(context,pid);
                String _nm = BearApplication.getInstance().getString(R.string.name_of_kid_default);
                // Every occurrence of the default kid-name string in ch is replaced with the name
                // stored for pid, and "" + _adr turns a null name into the text "null". Only the
                // notification text uses msg_1; the "message" extra keeps the original ch.
                String msg_1 = ch.replace(_nm, ""+_adr);
                intent.putExtra("lat",msg.getLatitude());
                intent.putExtra("lng",msg.getLongitude());
                intent.putExtra("radius",msg.getRange());
                intent.putExtra("from",msg.getFrom());
                intent.putExtra("time",msg.getTimestamp());
                intent.putExtra("title",en);
                intent.putExtra("message",ch);
                intent.setClass(context, LogsSysMapsActivity.class);
                // The id is 12 plus pid's hash, so a newer system message for the same device
                // replaces the one shown. msg must be non-null because its fields are read above.
                initNotification(context,en,msg_1, intent, sysNotifyID+pid.hashCode());
            }
        }else{
            Intent intent = new Intent();
            String _adr = BearApplication.getInstance().getNameOfkid(context,pid);
            String _nm = BearApplication.getInstance().getString(R.string.name_of_kid_default);
            String msg_1 = ch.replace(_nm, ""+_adr);
            intent.putExtra("lat", msg.getLatitude());
            intent.putExtra("lng", msg.getLongitude());
            intent.putExtra("radius", msg.getRange());
            intent.putExtra("from", msg.getFrom());
            intent.putExtra("time", msg.getTimestamp());
            intent.putExtra("title", en);
            intent.putExtra("message", ch);
            intent.setClass(context, LogsSysMapsActivity.class);
            initNotification(context, en, msg_1, intent, sysNotifyID+pid.hashCode());
        }

    }

    @Override
    public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint latLonPoint) {
        // The query asks for an address within 50 metres of the point and declares the point in
        // "autonavi" coordinates, so callers must convert other coordinate systems before calling.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint,50,"autonavi");

        try {
            // getFromLocation is a blocking network call, so this must run off the main thread.
            // Any exception, including one from a null geocodeSearch, is printed and the method
            // returns null, as it also does when no address comes back.
            RegeocodeAddress address = geocodeSearch.getFromLocation(query);
            if(address!=null){
                String addr = address.getFormatAddress();
                return addr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示系统通知
     * @param ctx
     * @param en
     * @param ch
     * @param intent_
     * @param notificationId
     */
    public void initNotification(final Context ctx, String en, String ch, Intent intent_, int notificationId) {
        boolean is_vibrate = SPUtils.getisVibrate(ctx);
        boolean is_voice = SPUtils.getisVoice(ctx);
        // The builder uses channel "1", which is created below.
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(ctx,"1")
                .setContentTitle(en)
                .setContentText(ch);
        if(Build.VERSION.SDK_INT > 25) {
            builder.setSmallIcon(R.drawable.ic_tarck_child);
        }else{
            builder.setSmallIcon(R.mipmap.ic_kids);
        }
        PendingIntent pen = PendingIntent.getActivity(ctx,notificationId,intent_, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pen);
        //设置震动和铃声
        NotificationManager manager  = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Both switches must be tested first, because the single-switch branches below would
        // otherwise shadow DEFAULT_ALL.
        if(is_vibrate&&is_voice){
            notification.defaults = Notification.DEFAULT_ALL;
        }else if(is_vibrate){
            notification.defaults = Notification.DEFAULT_VIBRATE;
        }else if(is_voice){
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        if(Build.VERSION.SDK_INT > 25) {
            NotificationChannel mChannel = new NotificationChannel("1", en, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notificationId,notification);
        BearApplication.badgeCount ++;
        if(BearApplication.badgeCount!=0 &&  ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
    }

    /**
     * 处理环境监听消息
     * @param pid
     * @param tlb
     * @param ctx
     */
    public void reflashTimeLine(String pid, TimeLineBean tlb, Context ctx) {

        // Handles environment-listening results. The matching device gets a "listenerMsg"
        // broadcast with the TimeLineBean and pid; other devices get a recording-style
        // notification whose id is 15 plus pid's hash.
        boolean issame = false;
        if(BearApplication.deviceId.equals(pid))
            issame = true;
        boolean isForeGround = isRunningForeground(ctx);
        LogUtils.wtf("  --------isForeground:"+isForeGround+"-------:","********issame:"+issame+"**********");

        if(isForeGround){
            if(issame){
                Intent intent = new Intent();
                intent.putExtra("data", tlb);
                intent.putExtra("pid", pid);
                intent.setAction("listenerMsg");
                ctx.sendBroadcast(intent);
            }else{
                String nameOfkid = BearApplication.getInstance().getNameOfkid(ctx,pid);
                Intent intent = new Intent();
                Bundle budle = new Bundle();
                budle.putSerializable("data",tlb);
                budle.putString("pid",pid);
                budle.putBoolean("notify",true);
                intent.putExtra("pid", pid);
                intent.setAction("listenerMsg");
                intent.putExtra("notify",true);
                intent.putExtra("isForeground",isForeGround);
                intent.setClass(ctx,MainActivity.class);
                intent.putExtras(budle);
                showRecordKindNotification(ctx, pid,"环境监听",nameOfkid+"的环境监听成功，建议您立即收听", intent, recNotifyID+pid.hashCode());
            }
        }else{
            InteractiveFragment.needReFresh = true;
            String nameOfkid = BearApplication.getInstance().getNameOfkid(ctx, pid);
            Intent intent = new Intent();
            Bundle budle = new Bundle();
            budle.putSerializable("data",tlb);
            budle.putString("pid",pid);
            budle.putBoolean("notify",true);
            intent.setAction("listenerMsg");
            intent.putExtra("notify", true);
            intent.setClass(ctx, MainActivity.class);
            intent.putExtras(budle);
            showRecordKindNotification(ctx, pid, "环境监听", nameOfkid + "的环境监听成功，建议您立即收听", intent, recNotifyID+pid.hashCode());
        }

    }

    // 始终视为前台运行
    public boolean isRunningForeground (Context ctx) {
        // Because the result is constant, each caller's choice between broadcast and notification
        // rests only on whether the pid matches BearApplication.deviceId.
        return true;

    }
}
