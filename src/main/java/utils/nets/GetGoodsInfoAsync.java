/*
 * Requests the goods list for a device id and type, stores each item in the local goods database
 * and returns the parsed list to a listener. onPostExecute routes by status: 200 goes to parsing,
 * -1 shows the check-network toast and any other status shows a request-failed toast. parseState
 * writes each GoodsBean through GoodsInfoDBManager and collects the beans into goodsList. An item
 * whose code already exists updates its row; any other item is inserted.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.db.GoodsInfoDBManager;
import utils.objects.GoodsBean;

public class GetGoodsInfoAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private String pid;
    private String type = "";
    /**
     * Filled during parsing, and the listener receives this same list instance.
     */
    private ArrayList<GoodsBean> goodsList = new ArrayList<>();
    private onGetGoodsInfo info;


    public GetGoodsInfoAsync(Context context, String pid, String type) {
        this.context = context;
        this.type = type;
        this.pid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).goods_info(pid, type);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, "请求商品信息失败");
        }

    }

    private void parseState(String state) {
        try {
            JSONObject jsonObj = new JSONObject(state);
            // A missing "state" reads as 0 through optInt, so the items are parsed; "all_list",
            // however, is read with getString, so its absence throws before the state check.
            int state_int = jsonObj.optInt("state");
            String all_list_str = jsonObj.getString("all_list");
            if (state_int == 0) {
                JSONArray all_list_jsArr = new JSONArray(all_list_str);
                for (int i = 0; i < all_list_jsArr.length(); i++) {
                    JSONObject goodsjsObj = all_list_jsArr.getJSONObject(i);
                    String code = goodsjsObj.getString("code");
                    String name = goodsjsObj.getString("name");
                    String describe = goodsjsObj.getString("describe");
                    String price = goodsjsObj.getString("price");
                    String minute = goodsjsObj.getString("minute");
                    String rec_num = goodsjsObj.getString("rec_num");
                    String imgRef = goodsjsObj.getString("img_ref");
                    String imgFn = goodsjsObj.getString("img_fn");
                    String monthNum = goodsjsObj.getString("month_num");
                    GoodsBean goodsBean = new GoodsBean(code, monthNum, name, describe, price, minute, rec_num, imgRef, imgFn);
                    // setInfo loads the bean into the manager first, because update and insert
                    // take no bean argument and rely on that prior call.
                    GoodsInfoDBManager.getInstance(context).setInfo(goodsBean);
                    // A count above zero for this code means the item already exists, so it is
                    // updated in place rather than inserted again.
                    if (GoodsInfoDBManager.getInstance(context).selectByCode(code).getCount() > 0) {
                        GoodsInfoDBManager.getInstance(context).update(code);
                    } else {
                        GoodsInfoDBManager.getInstance(context).insert();
                    }
                    goodsList.add(goodsBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener runs after parsing even when the state is non-zero or parsing failed,
        // possibly with an empty list, but it is not reached on non-200 statuses.
        info.getGoodsInfo(goodsList);
    }

    public void setOnGetGoodsInfo(onGetGoodsInfo info) {
        this.info = info;
    }

    public interface onGetGoodsInfo {
        void getGoodsInfo(ArrayList<GoodsBean> goodsList);
    }
}
