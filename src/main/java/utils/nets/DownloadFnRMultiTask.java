/*
 * Looks up the stored file name, reference and length for one timeline bean or a list of them,
 * sending their tokens through getRecordFileInfos in the background. On the main thread the reply,
 * a JSON object keyed by token, is turned into DownloadParam objects for a later download. Each
 * matched bean is updated with fn, ref and len and saved through TimeLineDBManager, and the params
 * go to the OnDownloadResult set by setOnGetDownloadResult. The constructor chosen fixes single or
 * multi mode.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class DownloadFnRMultiTask extends CSSResultAsyncTask<String> {
    private Context mContext;
    private OnDownloadResult mDownloadResult;
    private ArrayList<TimeLineBean> mAudioList;
    private TimeLineBean mBean;

    private boolean isMulti = true;

    public DownloadFnRMultiTask(Context context,ArrayList<TimeLineBean> audioList) {
        super(context);
        isMulti = true;
        mContext = context;
        mAudioList = audioList;
    }

    public DownloadFnRMultiTask(Context context,TimeLineBean bean){
        super(context);
        isMulti = false;
        mContext = context;
        mBean = bean;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // Multi mode sends all tokens in one request; with no beans the task returns null and
        // onPostExecute then reports nothing.
        if (isMulti) {
            String multiTk = getMultiTk();
            int len = multiTk.length();
            if (len == 0) {
                return null;
            }
            // Drops the trailing comma that getMultiTk adds after each token, so "a,b," becomes
            // "a,b".
            String tk = multiTk.substring(0,len-1);
            CSSResult<Integer, String> recordFileInfos = HttpUtils.newInstance(mContext)
                    .getRecordFileInfos(mPid, tk);
            return recordFileInfos;
        } else {
            String token = mBean.getToken();
            CSSResult<Integer, String> recordFileInfos = HttpUtils.newInstance(mContext)
                    .getRecordFileInfos(mPid, token);
            return recordFileInfos;
        }
    }

    private String getMultiTk() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, len = mAudioList.size(); i < len; i++) {
            TimeLineBean bean = mAudioList.get(i);
            String token = bean.getToken();
            buffer.append(token);
            buffer.append(",");
        }

        return buffer.toString();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (result != null && result.getStatus() == 200) {
            String respone = result.getResp();
            if ("{}".equals(respone)) {
                mDownloadResult.resultOfFn$R(null, null);
                return;
            }

            try {
                JSONObject jsMain = new JSONObject(respone);
                List<DownloadParam> paramList = new ArrayList<>();
                HashMap<String, DownloadParam> fileMap = new HashMap<>();
                if (isMulti) {
                    doMulti(jsMain, paramList, fileMap);
                } else {
                    doSingle(jsMain, paramList, fileMap);
                }

                mDownloadResult.resultOfFn$R(paramList, fileMap);
            } catch (JSONException e) {
                e.printStackTrace();
                mDownloadResult.resultOfFn$R(null, null);
            }
        }
    }

    private void doSingle(JSONObject jsMain
            , List<DownloadParam> paramList, HashMap<String, DownloadParam> fileMap)
            throws JSONException {

        String token = mBean.getToken();
        String value = jsMain.optString(token);
        // Unlike doMulti, there is no has() check. A token missing from the reply makes new
        // JSONObject("") throw, so (null, null) is delivered.
        JSONObject object = new JSONObject(value);
        String fn = object.optString("fn");
        String r = object.optString("r");
        String len = object.optString("len");

        DownloadParam param = new DownloadParam();
        param.fn = fn;
        param.r = r;
        param.share = FileEnum.SHAREDFILE;
        param.deviId = mPid;
        param.devType = "pt30";
        // Voice entries use src "4" and every other command uses "16"; devType and share are the
        // same in both modes.
        if (mBean.getCmd().equals(DownloadDynamicMsgUtil.CMD_VOICE)) {
            param.src = "4";
        } else {
            param.src = "16";
        }
        paramList.add(param);
        // The map is keyed by the file reference r.
        fileMap.put(param.r, param);
        if (mBean != null) {
            mBean.setFn(fn);
            mBean.setRef(r);
            mBean.setLen(len);
            TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, mBean);
        }
    }

    /**
     * Keeps the order of mAudioList and skips null beans and tokens absent from the reply, so
     * paramList can be shorter than the list. A malformed value throws out of the loop: beans
     * before it are already saved to the database, yet the callback gets (null, null).
     */
    private void doMulti(JSONObject jsMain
            , List<DownloadParam> paramList, HashMap<String, DownloadParam> fileMap)
            throws JSONException {
        for (int i = 0, len = mAudioList.size(); i < len; i++) {
            TimeLineBean bean = mAudioList.get(i);
            if (bean == null) {
                continue;
            }

            String token = bean.getToken();

            if (!jsMain.has(token)) {
                continue;
            }
            String value = jsMain.optString(token);
            JSONObject object = new JSONObject(value);
            String fn = object.optString("fn");
            String r = object.optString("r");
            String len2 = object.optString("len");

            DownloadParam param = new DownloadParam();
            param.fn = fn;
            param.r = r;
            param.share = FileEnum.SHAREDFILE;
            param.deviId = mPid;
            param.devType = "pt30";
            if (bean.getCmd().equals(DownloadDynamicMsgUtil.CMD_VOICE)) {
                param.src = "4";
            } else {
                param.src = "16";
            }
            paramList.add(param);
            // If two params share the same r, the list keeps both but the map keeps only the last.
            fileMap.put(param.r, param);
            LogUtils.wtf("param.r:" + param.r, "param:" + param);
            bean.setFn(fn);
            bean.setRef(r);
            bean.setLen(len2);
            TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, bean);
        }

    }

    public void setOnGetDownloadResult(OnDownloadResult result) {
        mDownloadResult = result;
    }

    /**
     * Both arguments are null together for an empty reply or a parse failure; otherwise paramList
     * holds one param per matched token and fileMap holds the same params keyed by r.
     */
    public interface OnDownloadResult {
        /**
         *
         * @param paramList 单个时只有一个参数
         */
        void resultOfFn$R(List<DownloadParam> paramList, HashMap<String, DownloadParam> fileMap);
    }
}
