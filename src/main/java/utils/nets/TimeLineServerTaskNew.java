/*
 * Fetches a page of timeline entries for the current mPid from the server, starting at a stored
 * offset, and turns the new ones into TimeLineBean objects. The constructor reads the offset
 * through getStart, doInBackground makes the request, and onPostExecute passes a 200 response to
 * doJson. doJson stores the returned end as the next offset, skips entries whose token is already
 * recorded, adds the rest to the caller's beanList and the local database, and signals the handler
 * with LIST_EMPTY or LIST_EXIST. Audio-type entries then go to DownloadFnRMultiTask, whose
 * callback resultOfFn$R queues a DownLoadMultiFilesRunnable on the event pool.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.SPUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class TimeLineServerTaskNew extends CSSResultAsyncTask<String> implements
        DownloadFnRMultiTask.OnDownloadResult {

    private Handler mHandler;

    private static final int STATUS_OK = 200;
    /**
     * Handler codes: LIST_EMPTY when the response list is empty or every entry was already seen,
     * LIST_EXIST when at least one new entry was added.
     */
    public static final int  LIST_EMPTY = 10;
    public static final int LIST_EXIST = 11;

    /**
     * Owned by the caller and filled in place by doJson, so new beans are already in it when
     * LIST_EXIST arrives.
     */
    private ArrayList<TimeLineBean> beanList;

    /**
     * Command values read from each entry's cmd field; the CMD_ ones for voice, record, hello
     * record and SOS get placeholder text and are queued for download, while SLEEP_MODE only gets
     * its text replaced.
     */
    public static final String VOC_STUDY = "voc_study";
    public static final String SLEEP_MODE = "sleep_mode";
    public static final String CMD_VOICE = "voice";
    public static final String CMD_RECORD = "record";
    public static final String CMD_HELLO_RECORD = "hello_record";
    public static final String CMD_HELLO_LT = "hello_lt";
    public static final String CMD_SOS_RECORD = "sos_record";

    private int start;
    private String username;
    private String currentDate;
    /**
     * Date last stored with the offset, read in getStart and compared again in saveStart, so
     * getStart must run before saveStart; the constructor ensures this.
     */
    private String getDate;

    public TimeLineServerTaskNew(Context context,
                                 ArrayList<TimeLineBean> beanList, Handler mHandler) {
        super(context);
        this.beanList = beanList;
        this.mHandler = mHandler;
        username = SPUtils.getAccountString(mContext, "_userI");
        // Today's date from the clock in seconds; a stored offset counts only if it was saved
        // under this same date.
        currentDate = ConvertUtil.convertToDate(System.currentTimeMillis() / 1000);
        // Must follow the username and currentDate assignments because getStart builds its keys
        // from username and compares against currentDate; it also reads mPid, which must already
        // hold its value here.
        start = getStart();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Asks for entries from the stored offset; runs off the main thread.
        return HttpUtils.newInstance(mContext).timeline(mPid, start, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = result.getStatus();
        // Any other status does nothing: no handler message is sent and the stored offset stays
        // unchanged.
        if(status == STATUS_OK){
            doJson(result.getResp());
        }
    }

    private void doJson(String str){

        try {
            JSONObject mJsonObject = new JSONObject(str);
            int end = mJsonObject.optInt("end");
            String listStr = mJsonObject.optString("list");
            // Saved before the list is parsed, so even an empty list moves the offset to end, and
            // the next request on the same day starts there.
            saveStart(end);
            JSONArray mJsonArray = new JSONArray(listStr);
            int length = mJsonArray.length();
            if (length == 0) {
                mHandler.sendEmptyMessage(LIST_EMPTY);
                return;
            }

            ArrayList<TimeLineBean> pushBeans = new ArrayList<TimeLineBean>();
            int count = 0;
            for (int i = 0; i < length; i++) {

                JSONObject jsonObject = mJsonArray.getJSONObject(i);
                String text = jsonObject.optString("text");
                String token = jsonObject.optString("token");
                String cmd = jsonObject.optString("cmd");
                String by = jsonObject.optString("by");
                long ts = jsonObject.optLong("ts");

                // Entries are deduplicated by token; savePushTk below records each new token, so a
                // repeat later in the same response or in a later page is skipped.
                if (InteractiveFragment.isExistTk(mContext, mPid, token)) {
                    continue;
                }

                TimeLineBean bean = new TimeLineBean();
                bean.setText(text);
                bean.setToken(token);
                bean.setCmd(cmd);
                bean.setBy(by);
                bean.setTs(ts);
                bean.setSendFailer(false);
                InteractiveFragment.savePushTk(mContext, mPid, token);
                // Counts every new entry, not only the ones queued for download.
                count += 1;

                // Example: cmd "record" gets placeholder text and the progress flag, goes into
                // pushBeans for download, and is also added to beanList and the database below.
                if(cmd.equals(CMD_VOICE) || cmd.equals(CMD_RECORD) || cmd.equals(CMD_HELLO_RECORD) || cmd.equals(CMD_SOS_RECORD)){
                    bean.setText(getTextMsg(cmd));
                    bean.setNeedProgress(true);
                    pushBeans.add(bean);
                }
                if(cmd.equals(SLEEP_MODE)){
                    bean.setText(getTextMsg(cmd));
                }

                beanList.add(bean);
                TimeLineDBManager.getInstance(mContext).insert(mPid, bean);
            }

            // Every entry was a repeat, so nothing new is shown and no download starts.
            if(count == 0){
                mHandler.sendEmptyMessage(LIST_EMPTY);
                return;
            }
            // Sent before downloads begin, and the download task is created even when pushBeans is
            // empty.
            mHandler.sendEmptyMessage(LIST_EXIST);
            DownloadFnRMultiTask task = new DownloadFnRMultiTask(mContext, pushBeans);
            task.setOnGetDownloadResult(this);
            task.execute();

        } catch (JSONException e) {
            // A parse failure after saveStart keeps the new offset and sends no handler message.
            e.printStackTrace();
        }
    }

    /**
     * Uses the offset stored under start_ keys only if the date stored with it is today; otherwise
     * it falls back to getFromOld. Example: stored date is yesterday, so i stays 0 and getFromOld
     * is tried, which makes the same date check.
     */
    private int getStart(){

        getDate =(String) SPUtils.get(mContext, "start_date" + username + "_" + mPid, "");
        int i = 0;
        if (getDate.equals(currentDate)) {
            i = (int) SPUtils.get(mContext, "start_" + username + "_" + mPid, 0);
        }
        if(i == 0){ //新存储方式中未取到start时，再从老方式中获取
            i = getFromOld();
        }

        return i;
    }

    /**
     * Reads the same keys from the timeline_start preference file, again only when the stored date
     * equals today; otherwise it returns 0.
     */
    private int getFromOld(){
        int i = 0;
        SharedPreferences SP = mContext.getSharedPreferences("timeline_start", Context.MODE_PRIVATE);
        String string = SP.getString("start_date" + username + "_" + mPid, "");
        if(string.equals(currentDate)){
            i = SP.getInt("start_" + username + "_" + mPid, 0);
        }
        SP.edit().clear();
        return i;
    }

    /**
     * The date key is rewritten only when it differs from today, while the offset is written every
     * time.
     */
    private void saveStart(int t){

        if (!getDate.equals(currentDate)) {
            SPUtils.put(mContext, "start_date" + username + "_" + mPid, currentDate);
        }
        SPUtils.put(mContext, "start_" + username + "_" + mPid, t);
    }

    @Override
    public void resultOfFn$R(List<DownloadParam> results,
                             HashMap<String, DownloadParam> rrefMap) {

        // When both arguments are null, the handler gets what code 70 and no file download starts.
        if (results == null && rrefMap == null) {
            mHandler.sendEmptyMessage(100 - 30);
            return;
        }
        DownLoadMultiFilesRunnable mDownRunnable = new DownLoadMultiFilesRunnable(mContext, mHandler);
        mDownRunnable.setRefMap(rrefMap);
        mDownRunnable.setParamsList(results);
        // Downloaded files go under the app's record path from Config.
        mDownRunnable.setPrifixPath(Config.getAppFilePath(Config.recordPath));
        EventHandlingPoolUtils.newInstance().execute(mDownRunnable);
    }

    /**
     * Maps a cmd value to the display text used for the entry; any other cmd gives an empty
     * string.
     */
    public static String getTextMsg(String msg) {
        String text = "";
        if (msg.equals(CMD_VOICE))
            text = "发送了一段语音";
        else if (msg.equals(CMD_RECORD))
            text = "发起一次环境监听";
        else if(msg.equals(CMD_HELLO_RECORD))
            text = "发来一段录音";
        if(msg.equals(CMD_SOS_RECORD))
            text = "发来紧急求救录音";
        if (msg.equals(SLEEP_MODE))
            text = "设备已修改休眠时间";
        return text;
    }
}
