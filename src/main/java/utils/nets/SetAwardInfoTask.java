/*
 * Sets a bonus top (a heart target) and/or an award target for the current device, choosing which
 * by the success value given to the constructor, and returns a step code to a callback. Starting
 * values 0 and 1 call setBonusTop; 2 calls setAwardTarget. The code returned is 1 when only the
 * target counts as done, 2 when only the bonus does, 3 when both do, and -88888 when the server
 * reports the balance used up. Once both count as done, award info is also written with the heart
 * count set through setHeartCount.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class SetAwardInfoTask extends AsyncTask<String, Void, Integer> {


    private String mTarget;
    private int addCountOnce;
    private Context mContext;
    private String mPid;
    private float mTotHearts;
    private int success=0;
    /**
     * success decides the path. A value of 0 sends only the bonus and returns 2 on a 200, else 0.
     * A value of 1 treats the target as done and returns 3 on a bonus 200, else 1. A value of 2
     * treats the bonus as done and returns 3 on a target 200, else 2. Any other value makes no
     * call and is returned unchanged.
     */
    public SetAwardInfoTask(Context context, String target,float totHearts,int success) {
        mContext = context;
        mPid = BearApplication.deviceId;
        this.mTarget=target;
        this.mTotHearts=totHearts;
        this.success=success;
    }

    @Override
    protected Integer doInBackground(String... params) {

        LogUtils.wtf("doInBackground","mTarget:"+mTarget+"mTotHearts:"+mTotHearts);
        int targetStatus=0;

        int boundsSatus=0;
        if (success==0||success==1){
            // The float is truncated toward zero; for example, 7.9 hearts is sent as 7.
            int target= (int) mTotHearts;
            CSSResult<Integer, String> res = HttpUtils.newInstance(mContext).setBonusTop(mPid,target);

            boundsSatus = res.getStatus();
            String resp = res.getResp();

            try {
                JSONObject jsonObj=new JSONObject(resp);
                // A missing arr reads as 0. An arr of 1 returns -88888 at once, before any other
                // call. A body that is not JSON is only logged, and the flow continues with the
                // bonus status.
                int arr = jsonObj.optInt("arr");
                if (1==arr){
                    success=-88888;
                    return -88888;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With a starting value of 1, the award target counts as already set, so targetStatus
            // is forced to 200.
            if (success==1)
                targetStatus=200;
        }

        // Here only the award target is sent, with an empty second argument, and the bonus is
        // forced to count as done.
        if (success==2){
            CSSResult<Integer, Boolean> integerStringCSSResult = HttpUtils.newInstance(mContext).setAwardTarget(mPid, "", mTarget);
            targetStatus = integerStringCSSResult.getStatus();
            if (success==2)
                boundsSatus=200;
        }

        LogUtils.wtf("doInBackground","targetStatus:boundsStatus = "+targetStatus+":"+boundsSatus);

        // These blocks overwrite success in order, so the last to apply wins; for example, both
        // statuses at 200 leave 3.
        if (targetStatus==200) {
            success=1;
            // An empty target together with zero hearts also clears the stored award info by
            // sending zeros.
            if (TextUtils.isEmpty(mTarget)&&mTotHearts==0){
                HttpUtils.newInstance(mContext).setAwardInfo(mPid,0f,0f,mTarget);
            }
        }


        if (boundsSatus==200) {
            success=2;

        }

        if (targetStatus==200&&boundsSatus==200){
            success=3;
            // addCountOnce is 0 unless setHeartCount was called before execute.
            if (!TextUtils.isEmpty(mTarget))
                HttpUtils.newInstance(mContext).setAwardInfo(mPid,mTotHearts,addCountOnce,mTarget);
        }
        return  success;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The callback must be set before the task finishes, since it is called without a null
        // check.
        mAwardInfo.setAwardInfoResult(status);
    }

    private OnUpdateAwardInfo mAwardInfo;
    public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo callBack) {
        mAwardInfo = callBack;
    }
    public interface OnUpdateAwardInfo {
        void setAwardInfoResult(int status);
    }

    public void setHeartCount(int heartCount){
        addCountOnce=heartCount;
    }
}
