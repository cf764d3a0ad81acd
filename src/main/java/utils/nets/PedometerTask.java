/*
 * Fetches step counts for a list of dates from the server, merges them into the local pedometer
 * database, and reports progress through OnServerInfos. doInBackground joins the dates and makes
 * the request with the context and device id inherited from the superclass. onPostExecute reports
 * the HTTP status first, then parses any non-empty body. A body with a state field reports that
 * state instead of data. Otherwise today's entry always overwrites local data, while past dates
 * are written only when missing locally or higher on the server. onPostExecute always calls the
 * listener, so it must be set before execute().
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.PedometerDBManager;
import utils.objects.Pedometer;

public class PedometerTask extends CSSResultAsyncTask<String> {
    /**
     * Date strings that match the keys of saved_steps and of the local database; the one equal to
     * the date derived from the server's ts is treated as today.
     */
    private ArrayList<String> the7DatesList;

    private OnServerInfos onServerInfos;

    public PedometerTask(Context context, ArrayList<String> the7DatesList) {
        super(context);
        this.the7DatesList = the7DatesList;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        String stringDates = getStringDates(the7DatesList);

        return HttpUtils.newInstance(mContext).getStepStateNew(mPid, stringDates);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        int status = result.getStatus();
        String resp = result.getResp();

        onServerInfos.onGetStatus(status);

        if (resp != null && !"".equals(resp)) {
            doJson(resp);
        }
        super.onPostExecute(result);
    }

    private void doJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A state field cuts parsing short: the listener gets that state with an empty
            // Pedometer, and onGetInfoFinish is not called.
            if (jsonObject.has("state")) {
                int state = jsonObject.optInt("state");
                Pedometer pedometer = new Pedometer();
                onServerInfos.onGetTodayInfo(state, pedometer);
            } else {
                int ratio = jsonObject.optInt("ratio");
                long ts = jsonObject.optLong("ts");
                JSONObject stepsObject = jsonObject.getJSONObject("saved_steps");

                // ts is in seconds, so it is scaled to milliseconds before conversion; only a list
                // date equal to the result counts as today.
                String today = ConvertUtil.convertToHistory(ts * 1000);
                int size = the7DatesList.size();
                LogUtils.e("today", "" + today);
                // A missing "saved_steps" object throws a JSONException above, which the catch
                // handles, so stepsObject is not null here.
                LogUtils.e("Pedometer", "" + stepsObject.toString());
                for (int i = 0; i < size; i++) {
                    String date = the7DatesList.get(i);
                    // optInt yields 0 for a date absent from saved_steps.
                    int steps = stepsObject.optInt(date);
                    int localSteps = PedometerDBManager.getInstance(mContext).getSteps(mPid, date);

                    if (date.equals(today)) {
                        // A -1 in either value resets both to 0; for example, ratio -1 with 5200
                        // steps stores 0 steps and ratio 0.
                        if (ratio == -1 || steps == -1) {
                            ratio = 0;
                            steps = 0;
                        }
                        Pedometer pedometer = new Pedometer(today, steps, ratio, 0);
                        LogUtils.e("today", "" + pedometer.toString());

                        //如果localSteps==-1表示本地不存在数据
                        if (localSteps == -1) {
                            PedometerDBManager.getInstance(mContext).insert(mPid, pedometer);
                        } else {
                            PedometerDBManager.getInstance(mContext).update(mPid, pedometer, true);
                        }

                        // Today's data is reported with state 0 only after it has been stored.
                        onServerInfos.onGetTodayInfo(0, pedometer);
                    } else {
                        // Past dates ignore ratio and store a -1 step count as 0.
                        if (steps == -1) steps = 0;
                        Pedometer pedometer = new Pedometer(date, steps, 0, 1);

                        LogUtils.e("history", "" + pedometer.toString());
                        //本地没有这个数据，就更新界面。插入数据库
                        if (localSteps == -1) {
                            onServerInfos.onUpdateHistoryInfo(true, date, pedometer);
                            PedometerDBManager.getInstance(mContext).insert(mPid, pedometer);
                        } else if (steps > localSteps) {//如果本地库数据过时了，服务器保存有最新的数据，则更新本地的。
                            // With 3000 steps stored locally, a server value of 4500 updates the
                            // row to 4500, while 2000 leaves 3000 untouched and sends no callback.
                            onServerInfos.onUpdateHistoryInfo(false, date, pedometer);
                            PedometerDBManager.getInstance(mContext).update(mPid, pedometer, false);
                        }
                    }
                }

                // Sent once after all dates are handled; it is not reached if parsing throws
                // partway through.
                onServerInfos.onGetInfoFinish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnServerInfos {
        void onGetStatus(int status);

        void onGetInfoFinish();

        void onGetTodayInfo(int state, Pedometer pedometer);

        void onUpdateHistoryInfo(boolean newItem, String date, Pedometer pedometer);
    }

    public void setOnGetServerInfos(OnServerInfos onServerInfos) {
        this.onServerInfos = onServerInfos;
    }

    /**
     * Joins the dates with commas and no trailing separator, so ["a","b","c"] gives "a,b,c" and an
     * empty list gives "".
     */
    private String getStringDates(ArrayList<String> dates) {
        StringBuilder sb = new StringBuilder();
        int size = dates.size();
        for (int i = 0; i < size; i++) {
            sb.append(dates.get(i));
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
