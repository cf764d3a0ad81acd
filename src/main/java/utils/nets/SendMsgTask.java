/*
 * Sends the text of a TimeLineBean as an interaction message for the current device and reports
 * the result to a Handler, with arg1 set to the list position. On success it stores the returned
 * token on the bean, saves it through InteractiveFragment.savePushTk, and updates the message row
 * in TimeLineDBManager. On failure it marks the bean as failed. setMessageBean must be called
 * before execute because it supplies the bean, the position and the device id.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;
import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

/**
 * Description: 发送消息
 */

public class SendMsgTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private TimeLineBean bean;
    private String deviceId;
    private Context mContext;
    private Handler mHandler;
    private int position;
    /**
     * -88888 is kept apart from SEND_FAILER (900) and SEND_SUCCESS (901) so a handler can tell a
     * balance failure from a network failure.
     */
    private int NoMoney = -88888;

    public SendMsgTask(Context cxt, Handler handler) {
        mContext = cxt;
        mHandler = handler;
    }

    public void setMessageBean(TimeLineBean mBean,int position) {
        bean = mBean;
        this.position=position;
        // The device id is read when the bean is set, not when the task is built.
        deviceId = BearApplication.deviceId;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        String content = bean.getText();
        return HttpUtils.newInstance(mContext).babyInteraction(deviceId, content);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> res) {
        super.onPostExecute(res);
        int status = res.getStatus();
        // arg1 carries the position so the handler can find the row that was sent.
        Message msg=new Message();
        msg.arg1=position;
        if (status != 200) {
            bean.setSendFailer(true);
            msg.what = SEND_FAILER;
        } else {
            String resp = res.getResp();
            LogUtils.wtf("onPostExecute","resp"+resp);
            try {
                JSONObject jsonObj = new JSONObject(resp);
                String tk = jsonObj.optString("tk");
                String arr = jsonObj.optString("arr");
                // Only an arr of exactly "1" is treated as a balance failure; anything else,
                // including a missing arr, counts as success. A missing tk is stored as an empty
                // string, since optString returns "" for absent keys.
                if (!TextUtils.isEmpty(arr) && arr.equals("1")){
                    bean.setSendFailer(true);
                    msg.what = NoMoney;
                }else {
                    bean.setToken(tk);
                    bean.setSmsToken(tk);
                    bean.setSendFailer(false);
                    msg.what = SEND_SUCCESS;
                    InteractiveFragment.savePushTk(mContext, deviceId, tk);
                    TimeLineDBManager.getInstance(mContext).updateTextMessage(deviceId, bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A message is sent on every path, so the handler always hears back once per task.
        mHandler.sendMessage(msg);
    }

    public static final int SEND_FAILER = 900;
    public static final int SEND_SUCCESS = 901;
}
