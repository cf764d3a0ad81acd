package utils.cmd;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LoadingActivity;
import linktop.bw.controller.PushCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

/**
 * A TimerTask that polls for a finished audio record by token, downloads it, stores it in the
 * timeline and reports the outcome to the handler with what = _recordFin. Each run counts
 * repeatTime down, so the task gives up after a bounded number of polls.
 */
public class CmdWatchedTimerTaskRecord extends TimerTask {
    private String token;
    private Handler handler;
    private String deviceId;
    private Context mContext;
    private String fn;
    private String audioReceipt;
    private int _recordFin;
    private LocBean bean;
    private GeocodeSearch geocodeSearch;
    private JSONArray jsonArray;

    public CmdWatchedTimerTaskRecord(Context context, String token, int recordFin, Handler handler, String pid) {
        super();
        this.token = token;
        this._recordFin = recordFin;
        this.handler = handler;
        this.mContext = context.getApplicationContext();
        this.deviceId = pid;

        try {
            geocodeSearch = new GeocodeSearch(mContext);
        } catch (Exception e) {
            geocodeSearch = null;
        }
    }

    /**
     * Retry budget. Both run() and parseResData() decrement it, so one successful audio fetch uses
     * two units. Once it drops below 0, run() sends arg1 = -2 and stops polling.
     */
    private int repeatTime = 3;

    /**
     * Fetches the latest position and stores it in bean and jsonArray. When status is not 200 or
     * the body is empty or "{}", bean keeps its previous value, which may be null.
     */
    private void getLoc() {
        CSSResult<Integer, String> cssresult = HttpUtils.newInstance(mContext).getGPSLoc(deviceId, true);
        String locStrempt = cssresult.getResp();
        int status = cssresult.getStatus();
        if (200 == status && !TextUtils.isEmpty(locStrempt) && !"{}".equals(locStrempt)) {
            JSONObject resp = null;
            try {
                resp = new JSONObject(locStrempt);
                // jsonArray is recreated on every call, so it always holds exactly one fix and the
                // else branch never runs.
                jsonArray = new JSONArray();
                if (jsonArray.length() == 0) {
                    jsonArray.put(resp);
                } else {
                    jsonArray.put(0, resp);
                }
                Long ts = resp.optLong("timestamp");
                Double lon = resp.optDouble("longitude");
                Double lat = resp.optDouble("latitude");
                String power = resp.optString("battery");
                int rtp = resp.optInt("from");
                int accuracy = resp.optInt("range");
                String address = resp.optString("addr");
                String cmd = resp.optString("cmd");
                int step = resp.optInt("net");
                // Only positions with from == 1 go through GpsCorrect before use. Other sources
                // are kept as received.
                if (rtp == 1) {
                    GpsCorrect gpsCorrect = new GpsCorrect();
                    double[] doubles = gpsCorrect.transform(lat, lon);
                    lat = doubles[0];
                    lon = doubles[1];
                }

                // Integer.valueOf throws NumberFormatException when battery is empty or not
                // numeric. That is not a JSONException, so it escapes this catch.
                bean = new LocBean(
                        ts
                        , lon
                        , lat
                        , Integer.valueOf(power)
                        , address
                        , rtp
                        , accuracy
                        , null
                        , cmd
                        , step);

                // Reverse geocoding is best effort. When it is unavailable or fails, bean keeps
                // the server's addr and search is false.
                if (geocodeSearch != null) {
                    LatLonPoint point1 = new LatLonPoint(lat, lon);
                    RegeocodeQuery query = new RegeocodeQuery(point1, 50,
                            GeocodeSearch.AMAP);

                    try {
                        RegeocodeAddress result = geocodeSearch.getFromLocation(
                                query);
                        if (result != null) {
                            String addr = result.getFormatAddress();
                            bean.setAddress(addr);
                            bean.setSearch(true);
                        } else {
                            bean.setSearch(false);
                        }
                    } catch (AMapException e1) {
                        e1.printStackTrace();
                        bean.setSearch(false);
                    }
                }

                bean.setToken(token);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.wtf("status:" + status, "resp:" + locStrempt);
        }
    }

    /**
     * On each tick, a token that is already saved only re-notifies from the local file. Otherwise
     * the task waits 5 s, fetches location and audio, and reports the result to the handler.
     */
    @Override
    public void run() {
        boolean saveToken = SPUtils.getToken(mContext, deviceId, token);
        LogUtils.wtf("issavetoken:" + saveToken, "-*-*-*-*-*-*repeatTime*-*-*-*-*- = " + repeatTime);
        if (saveToken) {
            // The token was handled earlier. The timeline is refreshed only when the DB row and
            // its audio file both still exist; otherwise nothing is sent.
            PushMsgBRObject obj = TimeLineDBManager.getInstance(mContext).searchFn(deviceId, token, mContext);
            if (obj != null) {
                String tempFiFullPath = Config.getAppFilePath(Config.audioPath, obj.getFn());
                File file = new File(tempFiFullPath);
                if (file.exists()) {
                    TimeLineBean mTimeLineBean = new TimeLineBean();
                    mTimeLineBean.setCmd("record");
                    mTimeLineBean.setBy(obj.getBy());
                    mTimeLineBean.setToken(token);
                    mTimeLineBean.setFn(obj.getFn());
                    mTimeLineBean.setRef(obj.getRef());
                    mTimeLineBean.setLen(obj.getLen());
                    mTimeLineBean.setTs(obj.getTs());
                    mTimeLineBean.setSendFailer(false);
                    reflashTimeLine(deviceId, mTimeLineBean, mContext);
                    return;
                }
            }
        } else {
            // Example: repeatTime starts at 3. Each failed poll passes through both parseResData
            // and run, so it goes 3 -> 1 -> -1, and the third tick gives up.
            boolean needTry = repeatTime >= 0;
            LogUtils.wtf("test", "-*-*-*-*-*-*repeatTime*-*-*-*-*- = " + repeatTime);
            if (!needTry) {
                Message message = new Message();
                message.arg1 = -2;
                message.what = _recordFin;
                Bundle bd = new Bundle();
                // bd is never attached to the message, so the receiver sees only arg1 and what.
                bd.putBoolean("needTry", needTry);
                handler.sendMessage(message);
                return;
            }

            // Gives the server time to produce the upload before asking for it. Calling wait() on
            // this needs the monitor held here.
            synchronized (this) {
                try {
                    wait(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            getLoc();

            CSSResult<Integer, String> audioResource = HttpUtils.newInstance(mContext).getAudioResource(deviceId, token, true);
            Integer status = audioResource.getStatus();
            String mResp = audioResource.getResp();
            // A non-200 reply is only reported, as what = -1, once retries are exhausted.
            // Otherwise the next tick tries again.
            if (200 == status) {
                boolean isSuc = parseResData(mResp);
                if (isSuc) {
                    Message message = new Message();
                    message.arg1 = 1;
                    message.what = _recordFin;
                    Bundle bd = new Bundle();
                    bd.putSerializable("locBean", bean);
                    bd.putString("uri", Config.getAppFilePath(Config.audioPath, fn));
                    message.setData(bd);
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.arg1 = -2;
                    message.what = _recordFin;
                    Bundle bd = new Bundle();
                    bd.putBoolean("needTry", needTry);
                    handler.sendMessage(message);
                }
            } else if (!needTry) {
                handler.sendEmptyMessage(-1);
            }
            repeatTime--;
        }
    }

    /**
     * Parses the audio resource reply, downloads the file, records it in the timeline DB, and
     * returns true only once the bytes are written to disk. It consumes one retry unit whatever
     * the outcome.
     */
    private boolean parseResData(String mResp) {
        --repeatTime;
        if (!TextUtils.isEmpty(mResp)
                && !"{}".equals(mResp)
                && mResp.length() > 3) {
            byte[] data = null;
            try {
                JSONObject json = new JSONObject(mResp);
                fn = json.optString("fn");
                audioReceipt = json.optString("r");
                String len = json.optString("len");
                long ts = json.optLong("ts");
                // fn and r must each be longer than 2 characters. Shorter values are treated as
                // "not ready yet".
                if (!TextUtils.isEmpty(fn) && !TextUtils.isEmpty(audioReceipt) && fn.length() > 2 && audioReceipt.length() > 2) {
                    //获取音频文件
                    DownloadParam downParam = new DownloadParam();
                    downParam.deviId=deviceId;
                    downParam.fn=fn;
                    downParam.r=audioReceipt;
                    downParam.share= FileEnum.SHAREDFILE;
                    downParam.src="16";
                    data = HttpUtils.newInstance(mContext).download(downParam);
                    String nameOfError = SPUtils.getAccountString(mContext, "_userI");
                    TimeLineBean mTimeLineBean = new TimeLineBean();
                    mTimeLineBean.setCmd("record");
                    mTimeLineBean.setBy(nameOfError);
                    mTimeLineBean.setToken(token);
                    mTimeLineBean.setFn(fn);
                    mTimeLineBean.setRef(audioReceipt);
                    mTimeLineBean.setLen(len);
                    mTimeLineBean.setTs(ts);
                    mTimeLineBean.setText(TimeLineServerTaskNew.getTextMsg("record"));

                    // When the token is already saved, the existing row is updated; otherwise a
                    // new row is inserted. This keeps one row per token.
                    if (SPUtils.getToken(mContext, deviceId, token)) {
                        TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, mTimeLineBean);
                    } else {
                        TimeLineDBManager.getInstance(mContext).insert(deviceId, mTimeLineBean);
                    }
                    String tempFiFullPath = Config.getAppFilePath(Config.audioPath, fn);
                    // The DB row is written even when the download or write fails. Only the file
                    // write decides the result of this method.
                    if (data != null
                            && data.length > 1
                            && _Write2DownFile(data, tempFiFullPath)) {
                        // Saving the token, notifying and monitor logging only happen for devices
                        // still in the device list. The method returns true either way.
                        ArrayList<String> pidList = DevListUtil.getInstance().pidList;
                        if (pidList !=null &&pidList.contains(deviceId)) {
                            SPUtils._SavePushToken(mContext, deviceId, token);
                            reflashTimeLine(deviceId, mTimeLineBean, mContext);
                            // Location is fetched again if the earlier call in run() produced
                            // nothing.
                            if (bean == null) {
                                getLoc();
                            }
                            if (bean != null) {
                                StoreMonitorLog.getInstance(mContext).storeLocationDataToRemoteMonitor(deviceId, token
                                        , ts, bean.getAddress(), "record_manifest"
                                        , fn, audioReceipt, false, false,jsonArray, PushCb.record.getName());
                            }
                        }
                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes data over any existing file at the path, creating parent folders first. A failure to
     * close also counts as a failed write.
     */
    private boolean _Write2DownFile(byte[] data, String tempFiFullPath) {
        boolean svaeDownSuc = false;
        FileOutputStream fileOutputStream = null;
        try {
            File pFile = new File(tempFiFullPath);
            LogUtils.e("createTempFile......." + data, "..." + pFile.getParentFile());
            if (!pFile.getParentFile().exists()) {
                pFile.getParentFile().mkdirs();
            }

            if (!pFile.exists()) {
                pFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(pFile);
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.flush();
            svaeDownSuc = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    svaeDownSuc = false;
                }
            }
        }
        return svaeDownSuc;
    }

    /**
     * Broadcasts to an open screen when the app is in the foreground showing this device.
     * Otherwise it posts a notification that opens LoadingActivity.
     */
    public void reflashTimeLine(String pid, TimeLineBean bean, Context mContext) {
        // BearApplication.deviceId is dereferenced here, so it must not be null.
        boolean equals2CurrentDev = BearApplication.deviceId.equals(pid);
        boolean processIsRunning = isRunningForeground(mContext);
        if (equals2CurrentDev && processIsRunning) {
            Intent intent2 = new Intent();
            intent2.putExtra("data", bean);
            intent2.putExtra("pid", pid);
            intent2.setAction("listenerMsg");
            mContext.sendBroadcast(intent2);
        } else {
            String nameOfError = BearApplication.getInstance().getNameOfkid(pid);
            String content = nameOfError + "的环境监听已完成，建议您立即收听";
            String title = "环境监听";
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundle.putString("pid", pid);
            bundle.putBoolean("notify", true);
            resultIntent.setAction("listenerMsg");
            resultIntent.putExtra("notify", true);
            resultIntent.setClass(mContext, LoadingActivity.class);
            resultIntent.putExtras(bundle);
            showRecordKindNotification(mContext, pid, title, content, resultIntent, 15);
        }

    }

    /**
     * judge whether the application is on the foreground
     *
     * @param context
     * @return true represent the application is on the foreground ,false background
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        // get List of processes
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            // search for the APP which send the broadcasts now
            if (appProcessInfo.processName.equals(context.getPackageName())) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    LogUtils.e("前台", appProcessInfo.processName);
                    return true;// according to this, the application is in foreground
                } else {
                    LogUtils.e("后台", appProcessInfo.processName);
                    return false;// background
                }
            }
        }
        return false;
    }


    /**
     * Posts under channel "1". Sound and vibration follow the user's settings; with both off,
     * defaults are left unset.
     */
    void showRecordKindNotification(Context context, String pid, String title, String strcontext, Intent resultIntent, int notfyId) {
        LogUtils.wtf("showSysNotification", "strcontext:" + strcontext);

        String nameOfError = SPUtils.getAccountString(context, "_userI");
        boolean vibarte = SPUtils.getSysSetting(context, nameOfError, "vibrate");
        boolean ring = SPUtils.getSysSetting(context, nameOfError, "voice");

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "1")
                .setContentTitle(title)
                .setContentText(strcontext);
        int smallIcon;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            smallIcon = R.drawable.ic_tarck_child;
        } else {
            smallIcon = R.mipmap.ic_kids;
        }
        mBuilder.setSmallIcon(smallIcon);
        // create the pending intent and add to the notification
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        Notification notification = mBuilder.build();
        if (ring && vibarte) {
            notification.defaults = Notification.DEFAULT_ALL;
        } else if (vibarte) {
            notification.defaults = Notification.DEFAULT_VIBRATE;
        } else if (ring) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        // Channels exist only on API 26+, and the channel must be registered before notify for the
        // post to show there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "1", title,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notfyId, notification);
    }
}
