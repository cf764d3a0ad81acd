/*
 * Reports SMS send and delivery results, which arrive as "action_msm_send" and
 * "action_msm_delivered" broadcasts, to one optional listener. A result is forwarded only when a
 * profile exists for the app's current device and that device passes isAnHuiTel or has cmd 0.
 * RESULT_OK counts as success and any other result code as failure.
 */
package linktop.bw.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.objects.ProfileBean;

public class SmsResultReceiver extends BroadcastReceiver {

    private OnSmsResult mOnSmsResult;

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //发送是否成功
        intentFilter.addAction("action_msm_send");
        //对方是否接收
        intentFilter.addAction("action_msm_delivered");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //短信发送是否成功
        if (!action.equals("action_msm_send") && !action.equals("action_msm_delivered")) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String deviceId = BearApplication.deviceId;
        boolean anHuiTel = PidJudgeUtils.isAnHuiTel(deviceId);
        ProfileBean profile = BearApplication.getInstance().getProfile(deviceId);
        // With no profile for the current device, nothing is reported, not even a failure.
        if (profile == null) {
            return;
        }
        int cmd = profile.getCmd();
        if (anHuiTel || cmd == 0) {
            boolean isSend = false;
            if (getResultCode() != Activity.RESULT_OK) {
                LogUtils.wtf("SmsResultReceiver", "*SmsFailer*");
            } else {
                isSend = true;
                LogUtils.wtf("SmsResultReceiver", "*SmsSuccess*" + action);
            }

            if (mOnSmsResult != null) {
                // The listener set last through setOnSendSmsResultListener gets the intent's
                // extras as they are, which may be null; with no listener, the result is only
                // logged.
                mOnSmsResult.sendSmsResult(isSend, action, bundle);
            }

        }
    }

    /*
     * 设置短信发送结果监听
     */
    public void setOnSendSmsResultListener(OnSmsResult onResult) {
        this.mOnSmsResult = onResult;
    }

    //监听短信发送结果
    public interface OnSmsResult {
        //发送结果
        void sendSmsResult(boolean isSend, String action, Bundle bundle);
    }

}
