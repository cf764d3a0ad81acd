/*
 * Watches the system time tick, which arrives once a minute, and checks each known device's stored
 * sleep-setting record on every tick. A sleep request that is still unconfirmed 25 minutes or more
 * after it was stored triggers a failure notification, a reset of that record and a UI refresh
 * broadcast. Device ids come from the in-memory list, or from the database when that list is
 * empty. init registers the shared static instance, so newInstance must have run before init is
 * called.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Date;

import linktop.bw.activity.BearApplication;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.NotificationUtil;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;

// 获取系统时间变化的广播通知,通过这个时间广播检查休眠设置是否超时未成功
public class TimeTickReceiver extends BroadcastReceiver {

    /**
     * Single shared receiver, created on the first newInstance call and registered by init.
     */
    private static TimeTickReceiver timeTickReceiver;

    /**
     * Returns the same receiver on every call, creating it only the first time.
     */
    public static TimeTickReceiver newInstance() {
        if (null == timeTickReceiver) {
            timeTickReceiver = new TimeTickReceiver();
        }
        return timeTickReceiver;
    }

    public void init(Context context)
    {
        IntentFilter localIntentFilter = timeTickReceiver.getTimeTickFilter();
        context.registerReceiver(timeTickReceiver,localIntentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ArrayList<String> devIdList = DevListUtil.getInstance().pidList;
        // An empty in-memory list, for example before devices are loaded, falls back to the device
        // list stored in the database.
        if (devIdList.isEmpty())
        {
            DeviceDBManager deviceDBManager = DeviceDBManager.getInstance(context);
            devIdList =  deviceDBManager.getDeviceList();
        }

        for(int i=0; i<devIdList.size(); i++)
        {
            String device_id = devIdList.get(i);
            // Devices with no stored "sleepsucc" key have no pending sleep request and are
            // skipped.
            boolean b = SPUtils.contains(context, "sleepsucc" + device_id);
            LogUtils.e("---TimeTick","b: "+b);
            if (!b)
                continue;
            String sleepsucc = SPUtils.getSleepSucc(context, device_id);
            // The stored value is read as three dash-separated parts: device id, flag and a
            // millisecond timestamp; fewer parts or a non-numeric third part would throw here.
            String[] split = sleepsucc.split("-");
            device_id = split[0];
            String flag = split[1];
            long timestamp = Long.valueOf(split[2]);
            // Only pending requests are timed; a timestamp of 0 marks one that was already
            // reported, because the failure branch below stores 0.
            if ("false".equals(flag) && timestamp != 0) {
                String name = BearApplication.getInstance().getNameOfkid(context, device_id);
                long time = System.currentTimeMillis();
                Date date1 = new Date(timestamp);
                Date date2 = new Date(time);
                //计算两个时间的差值
                long diff = date2.getTime() - date1.getTime();
                LogUtils.e("---", "diff: " + diff);
                // The limit is 25*60*1000 = 1,500,000 ms, so a request stored at t first fails on
                // the tick at or after t+1,500,000.
                if (diff >= 25 * 60 * 1000) {
                    //弹出休眠设置失败通知
                    NotificationUtil.show(context, "设置休眠失败",
                            name + "(" + device_id + ")" + "设置休眠失败，请重新设置", null);
                    // Resetting the timestamp to 0 keeps later ticks from showing the same failure
                    // again.
                    SPUtils.storeSleepSucc(context,device_id,"false",0L);
                    //发送刷新界面广播
                    Intent intent2 = new Intent("SleepSetSuc");
                    // Tells listeners of the "SleepSetSuc" action to refresh their views.
                    context.sendBroadcast(intent2);
                }
            }
        }
    }

    /**
     * TIME_TICK is only delivered to receivers registered in code, which is why init registers
     * with this filter instead of a manifest entry.
     */
    public IntentFilter getTimeTickFilter()
    {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.TIME_TICK");
        return localIntentFilter;
    }
}
