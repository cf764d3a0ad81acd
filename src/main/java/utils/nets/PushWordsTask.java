/*
 * Sends a vocabulary-study push for the current device in the background and reports the outcome
 * to a Handler as an empty message. The message's what is one of the three public codes, or 0 when
 * the body is not valid JSON. The device id is captured from BearApplication when the task is
 * built; setIds should be called before execute so the request carries the ids.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/**
 * 说明：说句子
 */

public class PushWordsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context mContext;
    private Handler mHandler;
    private String deviceId;
    private String ids;
    public static final int PUSH_FAILER = 20;
    public static final int PUSH_SUCCESS = 21;
    public static final int NoMoney = 22;

    public PushWordsTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // Read once here, so a later change to BearApplication.deviceId does not affect a task
        // that has already been built.
        deviceId = BearApplication.deviceId;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {

        return HttpUtils.newInstance(mContext).voc_study(deviceId, ids);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> res) {
        super.onPostExecute(res);
        int status = res.getStatus();
        int code;
        if (status == 200) {
            String resp = res.getResp();
            LogUtils.e("getResp", resp + "");
            try {
                JSONObject jsonObj = new JSONObject(resp);
                int na = jsonObj.optInt("na");
                String arr = jsonObj.optString("arr");
                // The balance check comes first: any non-empty arr ending in "1" gives NoMoney
                // even when na is 0. A missing na reads as 0 through optInt and counts as success.
                // For example, {"na":0,"arr":"11"} gives NoMoney, while {"arr":"10"} gives
                // PUSH_SUCCESS.
                if (!TextUtils.isEmpty(arr) && arr.endsWith("1"))
                    code = NoMoney;
                else if (na == 0)
                    code = PUSH_SUCCESS;
                else code = PUSH_FAILER;
            } catch (JSONException e) {
                e.printStackTrace();
                // 0 matches none of the public codes, so the handler sees a parse failure as a
                // distinct value.
                code = 0;

            }
        } else
            code = PUSH_FAILER;
        mHandler.sendEmptyMessage(code);
    }

}
