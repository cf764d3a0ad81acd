/*
 * Pulls a device's timeline from the server in pages and stores the recognized entries as unread
 * push messages in the local database. A cursor kept in SPUtils for each user and device marks
 * where the next request starts. getStart reads it before the background request, and
 * doTimeLineJson saves the reply's end value through saveStart, so getStart must run first in the
 * same instance because it also loads the stored date that saveStart compares. A saved cursor is
 * reused only on the day it was saved; on a new day requests start again at 0. The request runs on
 * the io scheduler, and the count of recognized entries is delivered on the main thread.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.objects.PushMessage;

public class DownloadDynamicMsgUtil {
    public static final String CMD_SOS_RECORD = "sos_record";
    public static final String CMD_HELLO_RECORD = "hello_record";
    public static final String CMD_RECORD = "record";
    public static final String CMD_VOICE = "voice";
    public static final String CMD_SHUTDOWN = "shutdown";
    public static final String CMD_UPGRADE_AVAILABLE = "upgrade_available";
    public static final String CMD_UPGRADE_DONE = "upgrade_done";

    private Context mContext;
    private String mPid;
    /**
     * Null when built with the two-argument constructor; downloadTimeLineMessage then still stores
     * messages but notifies nobody.
     */
    private final OnDownloadResuleListener mListener;

    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";

    /**
     * Set by getStart on the calling thread before the observable is created, then read from the
     * io thread inside subscribe as the request's start.
     */
    private int start;
    private static final int STATUS_OK = 200;
    /**
     * doTimeLineJson returns this for an empty list, for a list with no recognized commands and
     * for a reply that fails to parse, so the listener cannot tell these cases apart.
     */
    private static final int RESULT_EMPTY = 0;
    private String username;
    private String getDate;
    private String currentDate;

    public DownloadDynamicMsgUtil(Context context, String pid) {
        mContext = context;
        mPid = pid;
        mListener = null;
    }

    public DownloadDynamicMsgUtil(Context context, String pid
            , OnDownloadResuleListener listener) {
        mContext = context;
        mPid = pid;
        mListener = listener;
    }

    /**
     * The account name and today's date are read first because getStart builds its preference keys
     * from username and compares the stored date with currentDate. Only a 200 status emits a
     * value; with any other status nothing is emitted and no listener callback runs.
     */
    public void downloadTimeLineMessage() {
        username = SPUtils.getAccountString(mContext, "_userI");
        long mills = System.currentTimeMillis() / 1000;
        currentDate = ConvertUtil.convertToDate(mills);
        start = getStart(mPid);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                boolean isBrief = true;
                CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).timeline(mPid,
                        DownloadDynamicMsgUtil.this.start, isBrief);
                int status = result.getStatus();
                if (status == STATUS_OK) {
                    String resp = result.getResp();
                    int doResult = doTimeLineJson(resp);
                    e.onNext(doResult);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
                   @Override
                   public void accept(Integer integer) throws Exception {
                       // A non-zero count means at least one recognized entry was in the reply,
                       // even if every one was already stored and nothing new was inserted.
                       if (mListener != null) {
                           if (integer == RESULT_EMPTY) {
                               mListener.onResultEmpty();
                           } else {
                               mListener.onHasNewMessage();
                           }
                       }
                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       throwable.printStackTrace();
                   }
               });
    }

    /**
     * Makes the same request and stores the same rows as downloadTimeLineMessage, but the emitted
     * count is discarded, so its only effects are the saved cursor and the inserted messages.
     */
    public void doTimeLineMessage() {
        username = SPUtils.getAccountString(mContext, "_userI");
        long mills = System.currentTimeMillis() / 1000;
        currentDate = ConvertUtil.convertToDate(mills);
        start = getStart(mPid);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                boolean isBrief = true;
                CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).timeline(mPid,
                        DownloadDynamicMsgUtil.this.start,isBrief);
                int status = result.getStatus();
                if (status == STATUS_OK) {
                    String resp = result.getResp();
                    int doResult = doTimeLineJson(resp);
                    e.onNext(doResult);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Example: a reply with end 57 and one shutdown entry at ts 100 saves cursor 57, builds a
     * message with the shutdown text and title, inserts it if no row has dateTime 100 with that
     * message, and returns 1. The same reply handled again inserts nothing but still returns 1.
     */
    public int doTimeLineJson(String result){
        LogUtils.e("doTimeLineJson ", result+"  "+mPid);
        try {
            JSONObject jsmain = new JSONObject(result);
            int end = jsmain.optInt("end");
            String list = jsmain.optString("list");
            // The cursor is saved before the list is checked or parsed, so an empty list, or a
            // list string that fails to parse, still moves it forward.
            saveStart(end);
            JSONArray array = new JSONArray(list);
            int len = array.length();
            if (len == 0) {
                return RESULT_EMPTY;
            }
            int realLen = 0;
            String[] originCmdArray = mContext.getResources()
                    .getStringArray(R.array.origin_cmd);
            List<String> strings = Arrays.asList(originCmdArray);
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                // The local by holds the entry's text field, which getTextMsg returns as the
                // message for the two upgrade commands.
                String by = object.optString("text");
                String token = object.optString("token");
                String cmd = object.optString("cmd");
                String from = object.optString("by");
                long ts = object.optLong("ts");

                if (strings.contains(cmd) || isTextMsg(cmd)) {
                    PushMessage.Builder builder = new PushMessage.Builder(mContext, mPid);
                    builder.dateTime(ts);
                    builder.message(getTextMsg(cmd, by));
                    builder.title(getTextTitle(cmd));
                    builder.isRead(0);
                    builder.type(cmd);

                    // Duplicates are detected by the pair of timestamp and generated message, so
                    // two entries with the same cmd at the same ts end up as one row.
                    int count = builder.build()
                            .selectWithQueryCount(new String[]{"dateTime", "message"},
                                    "dateTime = ? and  message = ?"
                                    , new String[]{ts + "", getTextMsg(cmd, by)}, null);
                    if (count <= 0) {
                        builder.build().insert();
                    }
                    realLen++;
                }
            }
            return realLen;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return RESULT_EMPTY;
    }

    /**
     * Each ternary replaces the value only when cmd matches its constant, so the result is the
     * text for the one matching command. Any other command, including other origin_cmd entries,
     * yields an empty string.
     */
    public static String getTextMsg(String cmd, String by) {
        String string = "";
        string = cmd.equals(CMD_VOICE) ? "发送了一段语音" : string;

        string = cmd.equals(CMD_RECORD) ? "发起一次环境监听" : string;

        string = cmd.equals(CMD_HELLO_RECORD) ? "发来一段录音" : string;

        string = cmd.equals(CMD_SOS_RECORD) ? "发来紧急求救录音" : string;

        string = cmd.equals("sleep_mode") ? "设备已修改休眠时间" : string;
        string = cmd.equals("sleep_mode") ? "设备已修改休眠时间" : string;
        string = cmd.equals("shutdown") ? "设备已关机" : string;

        string = cmd.equals("upgrade_available") ? by : string;
        string = cmd.equals("upgrade_done") ? by : string;

        return string;
    }

    /**
     * These three commands are accepted even when they are absent from R.array.origin_cmd, and
     * getTextTitle gives each of them its own title.
     */
    public static boolean isTextMsg(String cmd){
        if (cmd.equals("shutdown")) {
            return true;
        }
        if (cmd.equals("upgrade_available")) {
            return true;
        }
        if (cmd.equals("upgrade_done")) {
            return true;
        }
        return false;
    }

    /**
     * Within this class it is called only for commands that pass doTimeLineJson's filter; any
     * command not listed here gets the generic title.
     */
    public static String getTextTitle(String cmd) {
        if (cmd.equals("shutdown")) {
            return "关机提醒";
        }
        if (cmd.equals("upgrade_available")) {
            return "升级提醒";
        }
        if (cmd.equals("upgrade_done")) {
            return "升级提醒";
        }
        if (cmd.equals("low_bat")) {
            return "低电量提醒";
        }
        if (cmd.equals("full_bat")) {
            return "充电提醒";
        }

        return "提醒";
    }
    /**
     * The date key is written only when it changes, and the cursor on every reply. Example: the
     * stored date is from an earlier day and the reply's end is 12, so the date key becomes today
     * and the start_ key becomes 12, and the next getStart today returns 12.
     */
    private void saveStart(int i) {
        if (!getDate.equals(currentDate)) {
            SPUtils.put(mContext, "start_date" + username + "_" + mPid, currentDate);
        }
        SPUtils.put(mContext, "start_" + username + "_" + mPid, i);
    }

    /**
     * Keys combine username and pid, so each account and device keeps its own cursor. The stored
     * date is kept in getDate for saveStart to compare.
     */
    private int getStart(String pid) {

        getDate = (String) SPUtils.get(mContext, "start_date" + username + "_" + pid, "");

        if (getDate.equals(currentDate)) {
            int old_start = (int) SPUtils.get(mContext, "start_" + username + "_" + pid, 0);
            return old_start;
        } else {
            return 0;
        }
    }

    /**
     * onHasNewMessage follows a positive count from doTimeLineJson and onResultEmpty follows
     * RESULT_EMPTY; both run on the main thread.
     */
    public interface OnDownloadResuleListener{
        void onHasNewMessage();

        void onResultEmpty();
    }
}
