/*
 * Turns a stored sleep-mode record into a success notification. A lazily created shared instance
 * reads the record for a kid and compares its token with the caller's. On a match it posts a
 * notification, stores a success flag and broadcasts "SleepSetSuc".
 */
package linktop.bw.uis;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;

import utils.common.NotificationUtil;
import utils.common.SPUtils;

public class SleepSetSucc {
    // 函数/方法：SleepSetSucc newInstance() 返回类型：SleepSetSucc
    // 描述：创建SleepSetSucc类的实例，如果它还不存在的话
    public static SleepSetSucc newInstance() {
        if (sleepSetSucc == null) {
            sleepSetSucc = new SleepSetSucc();
        }
        return sleepSetSucc;
    }

    private static SleepSetSucc sleepSetSucc;

    // 函数/方法：void show(Context context, String kidId, String token) 返回类型：无
    // 描述：在通知中显示睡眠设置成功的消息
    public void show(Context context, String kidId, String token) {
        String sleepMode = SPUtils.getSleepMode(context, kidId);
        // The record is a '-'-separated string with at least five fields: mode index, hour,
        // minute, a suffix and a token. The length check skips empty or short values, and a
        // non-numeric first field makes Integer.valueOf throw NumberFormatException.
        if (sleepMode.length() > 2) {
            String[] res = sleepMode.split("-");
            Integer index = Integer.valueOf(res[0]);
            String hour = res[1];
            String minute = res[2];
            String sleepMode1 = res[3];
            // Nothing happens unless the caller's token matches the stored fifth field. Example:
            // "2-a-b-c-t" with token "t" gives the content "a-bc"; index 1 and any other index use
            // fixed texts instead.
            if (token.equals(res[4])) {
                String sleepModeContent = index == 2 ? hour + "-" + minute + sleepMode1 : index == 1 ?
                        "从不休眠" : "22:00-次日06:00";
                NotificationUtil.show(context, "设置休眠成功", "您已将【" + BearApplication.getInstance().getNameOfkid(context, kidId) + "】(" + kidId + ")的休眠时间修改为：" + sleepModeContent, null);
                SPUtils.storeSleepSucc(context, kidId, "true", 0L);
                context.sendBroadcast(new Intent("SleepSetSuc"));
            }
        }
    }
}
