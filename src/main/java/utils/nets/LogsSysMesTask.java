/*
 * Loads the message list for the current device. It first pulls new location events from the
 * server into the local push-message table, then reads the whole table back and hands the result
 * to a Handler. doInBackground runs these two steps in that order, so events fetched in this run
 * appear in the same result. Server events are deduplicated by their cb string, which is recorded
 * in the PUSH_TOKEN preferences once the message row is inserted. getFromDatabase turns the rows,
 * newest first, into a flat list in which a date-header item starts each group of messages sharing
 * a date string. onPostExecute posts DATA_EMPTY or DATA_FINISH_LOAD, with the list as msg.obj.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.PushMessage;

/**
 * 获取日志的任务处理类
 */

public class LogsSysMesTask extends AsyncTask<String, Void, ArrayList<PushMessage>> {
    private Context mContext;
    //获取的设备的序列号
    private String currentDeviceId;

    /**
     * JSON keys read from the GPS location response fetched for each event.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";


    /**
     * Message codes sent to mHandler; receivers compare msg.what against them.
     */
    public final static int DATA_EMPTY = 12;
    public final static int DATA_FINISH_LOAD = 13;
    private Handler mHandler;

    public LogsSysMesTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected ArrayList<PushMessage> doInBackground(String... strings) {
        // Read on the background thread at run time and used by the server calls and the message
        // builders; the database query reads BearApplication.deviceId again on its own.
        currentDeviceId = BearApplication.deviceId;
        // Must run before the database read so that events inserted now are part of the returned
        // list.
        getDataFromInternet();

        return getFromDatabase();
    }

    @Override
    protected void onPostExecute(ArrayList<PushMessage> dataList) {
        super.onPostExecute(dataList);
        LogUtils.e("", "LSMT结果: " + dataList.size());
        Message msg = new Message();
        // An empty list sends only DATA_EMPTY with no obj; otherwise the list is carried in
        // msg.obj.
        if (dataList.size() == 0) {
            msg.what = DATA_EMPTY;
        } else {
            msg.what = DATA_FINISH_LOAD;
            msg.obj = dataList;
        }
        mHandler.sendMessage(msg);
    }

    private ArrayList<PushMessage> getFromDatabase() {
        ArrayList<PushMessage> dataList = new ArrayList<>();

        //从数据库获取消息列表
        SQLiteDBHelper instance = SQLiteDBHelper.getInstance(mContext);

        // Rows come newest first, and the header logic below relies on that ordering to group rows
        // by date.
        String sql = "select * from pushmsg_table where did = ? order by dateTime desc";

        Cursor cursor = instance.rawQuery(sql, new String[]{BearApplication.deviceId});
        // An empty cursor returns an empty list, which onPostExecute reports as DATA_EMPTY.
        if (cursor.getCount() == 0) {
            cursor.close();
            return dataList;
        }
        LogUtils.e("消息中心长度", cursor.getCount() + " ");
        cursor.moveToFirst();
        String lastDate = "";
        // The loop ends only through the moveToNext check at the bottom, which also closes the
        // cursor.
        while (true) {
            int titleColumn = cursor.getColumnIndex("title");
            int typeColumn = cursor.getColumnIndex("type");
            int messageColumn = cursor.getColumnIndex("message");
            int dataTimeColumn = cursor.getColumnIndex("dateTime");
            int latitudeColumn = cursor.getColumnIndex("latitude");
            int longitudeColumn = cursor.getColumnIndex("longitude");
            int rangColumn = cursor.getColumnIndex("range");
            int signColumn = cursor.getColumnIndex("signal");
            String title = cursor.getString(titleColumn);
            String type = cursor.getString(typeColumn);
            String message = cursor.getString(messageColumn);
            long dateTime = cursor.getLong(dataTimeColumn);
            double latitude = cursor.getDouble(latitudeColumn);
            double longitude = cursor.getDouble(longitudeColumn);
            int range = cursor.getInt(rangColumn);
            int sign = cursor.getInt(signColumn);

            String currentDate = ConvertUtil.convertToDate(dateTime);
            // A header item goes in front of a row whenever its converted date string differs from
            // the previous row's. Because rows are sorted newest first, each distinct date string
            // opens its own group; for example, two rows on one date followed by one on another
            // give header, message, message, header, message.
            if (!currentDate.equals(lastDate)) {
                PushMessage.Builder builder = new PushMessage.Builder(mContext, currentDeviceId);
                builder.type("date");
                builder.dateTime(dateTime);
                PushMessage build = builder.build();
                dataList.add(build);
            }
            PushMessage.Builder builder = new PushMessage.Builder(mContext, currentDeviceId);
            // Only the three listed types keep their own type; any other value, or null, is shown
            // as plain content.
            if (type != null) {
                if (type.equals("shutdown") || type.equals("upgrade_available") || type.equals("upgrade_done")) {
                    builder.type(type);
                } else {
                    builder.type("content");
                }
            } else {
                builder.type("content");
            }
            builder.title(title);
            builder.message(message);
            builder.latitude(latitude);
            builder.longitude(longitude);
            builder.range(range);
            builder.from(sign);
            builder.dateTime(dateTime);
            PushMessage contentPushMessage = builder.build();
            dataList.add(contentPushMessage);

            lastDate = currentDate;

            if (!cursor.moveToNext()) {//向后移动游标
                cursor.close();
                return dataList;
            }
        }
    }

    //从服务器获取数据
    private ArrayList<PushMessage> getDataFromInternet() {
        ArrayList<PushMessage> dataContainer = new ArrayList<>();
        //从服务器获取消息列表
        CSSResult<Integer, String> szEvents = HttpUtils.newInstance(mContext).getSZEvents(currentDeviceId, true);
        // A non-200 response leaves the local table unchanged, and the method returns without
        // error.
        if (szEvents.getStatus() == 200) {
            LogUtils.e("szEvents", szEvents.getResp() + " ");
            try {
                JSONArray jsonArray = new JSONArray(szEvents.getResp());
                LogUtils.e("szEvents", jsonArray.length() + " ");

                // Walks the array from last to first, so the last element is handled and inserted
                // first.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String cb = jsonObject.optString("cb");
                    String desc = jsonObject.optString("desc");
                    // cb is expected to hold at least three colon-separated parts, with the event
                    // at index 1 and the eid at index 2. Events with fewer parts are skipped.
                    String[] cbParts = cb.split(":");
                    if (cbParts.length < 3) {
                        continue;
                    }
                    String event = cbParts[1]; //get event
                    String eid = cbParts[2]; //get eid

                    // An event whose cb is already recorded was stored on an earlier run and is
                    // skipped before any GPS request is made.
                    if (isPushMsgExist(cb)) {
                        continue;
                    }

                    CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).getGPSLoc(currentDeviceId, eid, true);
                    // An event whose GPS lookup fails is skipped without recording its cb, so it
                    // is tried again on the next run.
                    if (cssResult.getStatus() != 200) {
                        continue;
                    }
                    String gpsLoc = cssResult.getResp();
                    JSONObject gpsJsonObj = new JSONObject(gpsLoc);
                    // getInt, getDouble and getString throw JSONException when a key is missing.
                    // That exception leaves the loop through the outer catch, so the events after
                    // it are not processed in this run.
                    int sign = gpsJsonObj.getInt(signal_str);
                    int date = gpsJsonObj.getInt(time_str);
                    int range = gpsJsonObj.getInt(range_str);
                    double longitude = gpsJsonObj.getDouble(jingdu_str);
                    double latitude = gpsJsonObj.getDouble(weidu_str);
                    int battery = gpsJsonObj.getInt(bat);
                    String address = gpsJsonObj.getString("addr");
                    //存消息
                    PushMessage.Builder builder = new PushMessage.Builder(mContext, currentDeviceId);
                    builder.type("content");
                    // An event name not in this chain leaves the title unset.
                    if (event.equals("arrive")) {
                        builder.title("到达提醒");
                    } else if (event.equals("low_bat")) {
                        builder.title("低电量提醒");
                    } else if (event.equals("unk_zone_stay")) {
                        builder.title("陌生区域停留");
                    } else if (event.equals("unk_zone_move")) {
                        builder.title("陌生区域移动");
                    } else if (event.equals("leave")) {
                        builder.title("离开提醒");
                    } else if (event.equals("full_bat")) {
                        builder.title("充电提醒");
                    }
                    builder.message(desc);
                    builder.address(address);
                    // A battery value of -1 is stored as null instead of the string "-1".
                    if (battery == -1) {
                        builder.battery(null);
                    } else {
                        builder.battery(battery + "");
                    }
                    // The timestamp comes from the GPS response, not from the event entry.
                    builder.dateTime(date);
                    builder.latitude(latitude);
                    builder.longitude(longitude);
                    builder.from(sign);
                    builder.range(range);
                    PushMessage pushMessage = builder.build();
                    long insert = pushMessage.insert();

                    // A result other than -1 counts as a successful insert, and only then is the
                    // cb recorded; otherwise the event is fetched again next time.
                    if (insert != -1) {
                        storePushMsgCB(cb);
                    }
                    LogUtils.e("dataContainer  ", pushMessage.toString() + "    " + gpsLoc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataContainer;
    }

    /**
     * Looks up the cb as a boolean key in the PUSH_TOKEN preferences; an absent key reads as
     * false.
     */
    private boolean isPushMsgExist(String CB) {
        SharedPreferences token = mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
        boolean aBoolean = token.getBoolean(CB, false);
        return aBoolean;
    }

    private void storePushMsgCB(String CB) {
        SharedPreferences tokenTable = mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
        // commit() writes synchronously and returns only once the write is done; it runs here on
        // the background thread.
        tokenTable.edit().putBoolean(CB, true).commit();
    }
}
