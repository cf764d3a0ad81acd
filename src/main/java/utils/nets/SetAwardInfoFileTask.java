/*
 * Uploads award info (heart total, count and award text) for the current device and passes the
 * status, the boolean response and the constructor's flag to an optional callback. setAwardInfo
 * must be called before execute; otherwise the floats are 0 and awardStr is null.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

public class SetAwardInfoFileTask extends AsyncTask<String, Void, CSSResult<Integer, Boolean>> {

    private float heartTotal;
    private float count;
    private String awardStr;
    private Context mContext;
    private String mPid;
    private boolean mSendSms;
    public SetAwardInfoFileTask(Context context, boolean flag) {
        mContext = context;
        // The device id is read from BearApplication once, when the task is built.
        mPid = BearApplication.deviceId;
        mSendSms=flag;
    }

    public void setAwardInfo(float heartTotal, float count, String awardStr) {
        this.heartTotal = heartTotal;
        this.count = count;
        this.awardStr = awardStr;
    }

    @Override
    protected CSSResult<Integer, Boolean> doInBackground(String... params) {
        return HttpUtils.newInstance(mContext).setAwardInfo(mPid,heartTotal,count,awardStr);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, Boolean> res) {
        int status = res.getStatus();
        // The response is read only on a 200; any other status reports false, and the callback
        // also gets the raw status so the two cases can be told apart.
        boolean resp=false;
        if (status == 200)
            resp=res.getResp();
        // Without a callback the result is simply dropped.
        if (mAwardInfo !=null)
            mAwardInfo.setAwardInfoResult(status,resp,mSendSms);
    }

    private OnUpdateAwardInfo mAwardInfo;
    public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo callBack) {
        mAwardInfo = callBack;
    }
    /**
     * sendFlag repeats, unchanged, the flag given to the constructor.
     */
    public interface OnUpdateAwardInfo {
        void setAwardInfoResult(int statusCode,boolean resp, boolean sendFlag);
    }
}
