/*
 * Looks up the server's file info for one timeline entry's token and, when the server has it,
 * starts downloading that recording or photo. doInBackground requests the record info for deviceId
 * and the bean's token. onPostExecute parses the JSON on the main thread, writes fn, r and len
 * back into the bean and its database row, and hands a single DownloadParam to a
 * DownLoadMultiFilesRunnable on the event pool. Results reach the caller through the Handler, so
 * setHandler must be called before execute.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

/**
 * 下载监听当前能下载到的录音和拍照数据
 *
 */
public class DownLoadFnRTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Receives MULTIFILES_DOWNLOAD_EMPTY from this task and the download messages from the
     * runnable later.
     */
    private Handler mHandler;

    private Context mContext;
    private TimeLineBean mBean;
    private String deviceId;

    public DownLoadFnRTask(Context mContext, String deviceId, TimeLineBean mBean) {
        super();
        this.mContext = mContext;
        this.deviceId = deviceId;
        this.mBean = mBean;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // The execute params are ignored; everything comes from the constructor fields.
        return HttpUtils.newInstance(mContext)
                .getRecordFileInfos(deviceId, mBean.getToken());
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // With any other status nothing is sent to the handler, so the caller gets no message.
        if (result.getStatus().intValue() == 200) {
            String resultString = result.getResp();
            Log.wtf("DownLoadFnRTask", "DownLoadFnRTask:" + resultString);
            /**
             * 检测是否为空
             */
            if ("{}".equals(resultString)) {
                // An empty JSON object means the server has no file for this token.
                mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
                return;
            }
            try {
                JSONObject object = new JSONObject(resultString);
                // The response is keyed by token; if this token is absent, no message is sent at
                // all.
                if (object.has(mBean.getToken())) {
                    HashMap<String, DownloadParam> refMap = new HashMap<>();
                    List<DownloadParam> paramsList = new ArrayList<>();
                    // The token's value is read as a string and parsed again as its own object
                    // holding fn, r and len.
                    String tokenString = object.optString(mBean.getToken());
                    JSONObject tokenObject = new JSONObject(tokenString);
                    String fn = tokenObject.optString("fn");
                    String r = tokenObject.optString("r");
                    String len = tokenObject.optString("len");
                    DownloadParam param = new DownloadParam();
                    param.fn = fn;
                    param.r = r;
                    param.share = FileEnum.SHAREDFILE;
                    param.deviId = deviceId;
                    param.devType = "pt30";
                    // A "voice" command selects one source code and every other command the other;
                    // the code ends up in the multi-download request string.
                    if (mBean.getCmd().equals("voice")) {
                        param.src = "4";
                    } else {
                        param.src = "16";
                    }
                    paramsList.add(param);
                    // Keyed by r so the runnable can map each returned file's ref back to its
                    // param and file name.
                    refMap.put(param.r, param);
                    if (mBean != null) {
                        // Persisting fn, ref and len lets the timeline row point to the file that
                        // is about to be saved.
                        mBean.setFn(fn);
                        mBean.setRef(r);
                        mBean.setLen(len);
                        TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId,
                                mBean);
                    }
                    DownLoadMultiFilesRunnable mRunnable = new DownLoadMultiFilesRunnable(mContext,
                            mHandler);
                    mRunnable.setRefMap(refMap);
                    mRunnable.setParamsList(paramsList);
                    // Files are saved at this prefix plus fn; the runnable rejects names that
                    // resolve outside the prefix's folder.
                    String prefixPath = Config
                            .getAppFilePath(Config.recordPath);
                    mRunnable.setPrifixPath(prefixPath);
                    EventHandlingPoolUtils newInstance = EventHandlingPoolUtils
                            .newInstance();
                    newInstance.execute(mRunnable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
