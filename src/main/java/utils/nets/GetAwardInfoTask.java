/*
 * Fetches a device's award target and its bonus totals on a background thread, then hands them to
 * a callback on the main thread. doInBackground first asks for the target, and only when that
 * target is non-empty does it ask for the top and current bonus values. The three values travel to
 * onPostExecute packed in an Object array. onPostExecute then normalises them: a target with a
 * zero top, or an empty target, reaches the callback as an empty target with both numbers zero.
 * setOnGetAwardInfo has to be called before execution, because onPostExecute calls the callback
 * without a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/**
 * 获取奖励和目标函数
 */

public class GetAwardInfoTask extends AsyncTask<String, Void,Object[]> {
    private Context mContext;
    private OnGetAwardInfoCallBack mCallBack;
    private String mPid;

    public GetAwardInfoTask(Context context) {
        mContext = context;
        // The device id is read once at construction, so later changes to BearApplication.deviceId
        // do not affect this task.
        mPid = BearApplication.deviceId;
    }

    @Override
    protected Object[] doInBackground(String... v) {
        float top = 0;
        float cur = 0;
        String target = getTarget();
        // An empty target skips the second request, and top and cur then stay 0.
        if (!"".equals(target) ) {
            float[] bounds = getBounds();
            top = bounds[0];
            cur = bounds[1];
        }

        // The slots are fixed: 0 is the target string, 1 is top as a boxed Float and 2 is current
        // as a boxed Float, and onPostExecute casts them back in the same order.
        Object[] objects = new Object[3];
        objects[0] = target;
        objects[1] = top;
        objects[2] = cur;
        return objects;
    }

    @Override
    protected void onPostExecute(Object[] objects) {
        String target = (String) objects[0];
        float top = (float) objects[1];
        float cur = (float) objects[2];
        LogUtils.wtf("onPostExecute", "target:"+target+" total:"+top+" current:"+cur);
        // A target with no total is treated as no target; for example target "x" with top 0 and
        // cur 5 becomes "", 0, 0 after the next block.
        if (!"".equals(target) && top == 0) {
            target = "";
        }
        if ("".equals(target)) {
           cur = 0;
           top = 0;
        }
        mCallBack.getAwardInfo(target,top,cur);
    }

    //获取目标
    private String getTarget() {
        HttpUtils httpUtils = HttpUtils.newInstance(mContext);
        String target = "";
        // An empty string is passed as the second argument, and the result stays "" unless the
        // status is 200 and the JSON has "tar".
        CSSResult awardTarget = httpUtils.getAwardTarget(mPid, target);
        int status = (Integer) awardTarget.getStatus();
        if (status == 200) {
            Object resp = awardTarget.getResp();
            // The response body arrives as raw bytes here and becomes a string through the
            // platform default charset.
            String str = new String((byte[]) resp);
            try {
                JSONObject jsonObj = new JSONObject(str);
                if (jsonObj.has("tar")) {
                    target = jsonObj.getString("tar");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    //获取奖励数
    private float[] getBounds() {
        float top = 0;
        float cur = 0;
        float[] result = new float[2];
        HttpUtils httpUtils = HttpUtils.newInstance(mContext);
        int status;
        CSSResult<Integer, String> bonusStat = httpUtils.getBonusStat(mPid);
        status = bonusStat.getStatus();
        if (status == 200) {
            String resp = bonusStat.getResp();
            try {
                JSONObject jsonObj = new JSONObject(resp);
                if (jsonObj.has("top")) {
                    // A missing "top" or "cur" key, a non-200 status or malformed JSON leaves the
                    // matching value at 0.
                    top = (float) jsonObj.getDouble("top");
                }
                if (jsonObj.has("cur")) {
                    cur = (float) jsonObj.getDouble("cur");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        result[0] = top;
        result[1] = cur;
        return result;
    }

    public void setOnGetAwardInfo(OnGetAwardInfoCallBack callBack) {
        mCallBack = callBack;
    }

    public interface OnGetAwardInfoCallBack {
        void getAwardInfo(String target, float top, float current);

    }
}
