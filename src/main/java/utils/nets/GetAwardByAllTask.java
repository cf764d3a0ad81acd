/*
 * Reads a reward target from two server sources, picks one, and reports it to a callback.
 * getNormalAwardInfo joins the target name from getAwardTarget with the top and current values
 * from getBonusStat, while getSimAwardInfo reads total, count and award name from getAwardInfo
 * using the constructor's values. doInBackground chooses between them and records the choice in
 * the whatever field; onPostExecute reads that field and, when the second source won, writes its
 * values back through three server calls on a new thread. Both arrays share one layout: [0] top,
 * [1] current count, [2] award name, [3] HTTP status, with numbers as Float.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAwardByAllTask extends AsyncTask<String, Void, Object[]> {

    private Context mContext;
    private String mPid;
    private float heartTotal;
    private float count;
    private String awardStr;

    /**
     * 1 means the normal info was returned and 2 the simulated info; written in doInBackground and
     * read in onPostExecute, which AsyncTask runs after the background work completes.
     */
    private int whatever;

    public GetAwardByAllTask(Context mContext, String mPid, float heartTotal, float count, String awardStr) {
        this.mContext = mContext;
        this.mPid = mPid;
        this.heartTotal = heartTotal;
        this.count = count;
        this.awardStr = awardStr;
    }

    @Override
    protected Object[] doInBackground(String... params) {
        Object[] normalInfo = getNormalAwardInfo();//正常获取
        Object[] simulateInfo = getSimAwardInfo();//模拟获取

        boolean normalEmpty = TextUtils.isEmpty((String) normalInfo[2]);
        boolean simulateEmpty = TextUtils.isEmpty((String) simulateInfo[2]);


        boolean normalTopLessThan_1 = (float) normalInfo[0] < 1.0;
        boolean simulateTopLessThan_1 = (float) simulateInfo[0] < 1.0;
        boolean normalCntLessThan_1 = (float) normalInfo[1] < 1.0;
        boolean simulateCntLessThan_1 = (float) simulateInfo[1] < 1.0;

        whatever = -1;


        //如果奖励名称都为空，选择正常获取的数据
        if (normalEmpty && simulateEmpty) {
            whatever = 1;
            return normalInfo;
        }
        //正常为空选择模拟数据
        else if (normalEmpty && !simulateEmpty) {
            whatever = 2;
            return simulateInfo;
        }
        //模拟为空选择正常数据
        else if (!normalEmpty && simulateEmpty) {
            whatever = 1;
            return normalInfo;
        } else if (!normalEmpty && !simulateEmpty) {//奖励名称都不为空，比较总数
            //奖励名称都不为空且不同
            if (!((String) normalInfo[2]).equals(simulateInfo[2])) {
                //默认改名称
                whatever = 1;
                return normalInfo;
            } else if (normalTopLessThan_1 && simulateTopLessThan_1) {
                //奖励名称相同且奖励数都小于1
                whatever = 1;
                return normalInfo;
            } else if (!normalTopLessThan_1 && simulateTopLessThan_1) {//正常 >= 1 而模拟 < 1
                whatever = 1;
                return normalInfo;
            } else if (normalTopLessThan_1 && !simulateTopLessThan_1) {//正常 < 1 而模拟 >= 1
                whatever = 2;
                return simulateInfo;
            } else if (!normalTopLessThan_1 && !simulateTopLessThan_1) {//正常 >= 1 而模拟 >= 1
                //总数相同
                if (((float) normalInfo[0]) - ((float) simulateInfo[0]) == 0) {
                    //比较当前数
                    if (normalCntLessThan_1 && simulateCntLessThan_1) {
                        whatever = 1;
                        return normalInfo;
                    } else if (!normalCntLessThan_1 && simulateCntLessThan_1) {//正常 >= 1 而模拟 < 1
                        whatever = 1;
                        return normalInfo;
                    } else if (normalCntLessThan_1 && !simulateCntLessThan_1) {//正常 < 1 而模拟 >= 1
                        whatever = 2;
                        return simulateInfo;
                    } else if (!normalCntLessThan_1 && !simulateCntLessThan_1) {
                        //当前数都不小于1，比较大小，取较大的值
                        if (((float) normalInfo[1]) - ((float) simulateInfo[1]) > 0) {
                            whatever = 1;
                            return normalInfo;
                        } else {
                            whatever = 2;
                            return simulateInfo;
                        }
                    }
                }
            }
        }


        whatever = 1;
        return normalInfo;
    }

    @Override
    protected void onPostExecute(final Object[] result) {
        // topHeart truncates the top to an int, so a top of 9.7 is sent to setBonusTop as 9, while
        // total keeps 9.7 for setAwardInfo and the callback.
        final int topHeart = (int) ((float) result[0]);
        final float total = (float) result[0];
        // Turns the Float status in slot 3 back into an int by way of its text: 200.0 becomes
        // "200.0" and then 200.
        int normal = (int) Float.parseFloat("" + (float) result[3]);

        switch (whatever) {
            case 1:
                break;

            case 2:
                // Runs only when the simulated data won, pushing the top, the award name, and the
                // top with count and name through three calls on a separate thread; the callback
                // below does not wait for them.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //设置奖励总数(保留整数)

                        HttpUtils.newInstance(mContext).setBonusTop(mPid, topHeart);

                        //设置奖励名称
                        HttpUtils.newInstance(mContext).setAwardTarget(mPid, "", (String) result[2]);

                        //设置当前数，奖励名称
                        HttpUtils.newInstance(mContext).setAwardInfo(mPid, total, (float) result[1], (String) result[2]);

                    }
                }).start();

                break;
        }

        // Called for both choices with the chosen status, name, top and count; mCallBack is not
        // null-checked, so setOnGetAwardInfo has to be called before the task finishes.
        mCallBack.getAwardAllInfo(normal, (String) result[2], total, (float) result[1]);

    }


    private Object[] getSimAwardInfo() {
        Object[] info = new Object[4];
        CSSResult<Integer, byte[]> awardInfo = HttpUtils.newInstance(mContext).getAwardInfo(mPid, heartTotal, count, awardStr);
        // Kept as a Float so it matches the Float status in slot 3 of the normal array.
        float status = Float.parseFloat("" + awardInfo.getStatus());
        if (status == 200) {
            String json = new String(awardInfo.getResp());
            try {
                JSONObject o = new JSONObject(json);
                if (o.has("total")) {
                    String total = o.optString("total");
                    // An empty total becomes 0f, as does a missing key.
                    if (!"".equals(total) && total != null) {
                        info[0] = Float.parseFloat(total);
                    } else {
                        info[0] = 0f;
                    }
                } else {
                    info[0] = 0f;
                }
                if (o.has("count")) {
                    String count = o.optString("count");
                    if ("".equals(count) || count == null) {
                        info[1] = 0f;
                    } else {
                        info[1] = Float.parseFloat(count);
                    }
                } else {
                    info[1] = 0f;
                }
                // "award" is preferred over "tar" here, the reverse of the order in
                // getNormalTarget.
                if (o.has("award")) {
                    info[2] = o.optString("award");
                } else if (o.has("tar")) {
                    info[2] = o.optString("tar");
                } else {
                    info[2] = "";
                }
                info[3] = status;
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a non-200 status or a JSON parse failure; the status is still passed along
        // so the callback sees the HTTP code.
        return new Object[]{0f, 0f, "", status};
    }

    private Object[] getNormalAwardInfo() {
        Object[] info = new Object[4];
        String award = getNormalTarget();
        float[] top_cnt = getNormalBounds();

        info[0] = top_cnt[0];
        info[1] = top_cnt[1];
        info[2] = award;
        info[3] = top_cnt[2];

        return info;
    }

    private String getNormalTarget() {
        String award = "";
        CSSResult<Integer, byte[]> result = HttpUtils.newInstance(mContext).getAwardTarget(mPid, "");

        if (result.getStatus() == 200) {

            String json = new String(result.getResp());

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);

                // Prefers "tar" and falls back to "award"; a non-200 status or bad JSON leaves the
                // name empty, which makes the normal data count as empty in doInBackground.
                if (jsonObject.has("tar")) {
                    award = jsonObject.getString("tar");
                } else if (jsonObject.has("award")) {
                    award = jsonObject.getString("award");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return award;
    }

    private float[] getNormalBounds() {
        float[] values = new float[3];
        float top = 0;
        float cnt = 0;

        CSSResult<Integer, String> bonusStat = HttpUtils.newInstance(mContext).getBonusStat(mPid);
        int status = bonusStat.getStatus();
        if (status == 200) {
            String json = bonusStat.getResp();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);

                // Missing top or cur keys stay 0, so a successful response without them counts as
                // below 1 in the comparison.
                if (jsonObject.has("top")) {
                    top = (float) jsonObject.getDouble("top");
                }

                if (jsonObject.has("cur")) {
                    cnt = (float) jsonObject.getDouble("cur");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        values[0] = top;
        values[1] = cnt;
        values[2] = status;

        return values;
    }

    private OnGetAllAwardInfoCallBack mCallBack;

    public void setOnGetAwardInfo(OnGetAllAwardInfoCallBack callBack) {
        mCallBack = callBack;
    }

    public interface OnGetAllAwardInfoCallBack {
        public void getAwardAllInfo(int status, String awardStr, float fTop, float fCount);
    }
}
