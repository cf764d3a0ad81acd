/*
 * Converts order goods lists to and from JSON array text whose objects hold six fields: code,
 * price, minute, rec_num, month_num and num. change and getOrder use the same keys, so while no
 * field is null, the output of one parses back with the other.
 */
package utils.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.OrderGoodsBean;

public class OrderToJson {
    public static String change(ArrayList<OrderGoodsBean> count) {
        try{
            JSONArray jsonArray = new JSONArray();
            int size = count.size();
            for (int i = 0; i <size; i++) {
                OrderGoodsBean countList = count.get(i);
                String code = countList.getCode();
                String price = countList.getPrice();
                String minute = countList.getMinute();
                String rec_num = countList.getRec_num();
                String month_num = countList.getMonth_num();
                String num = countList.getNum();

                JSONObject jsonObject = new JSONObject();
                // org.json put with a null value removes the key, so a null field is left out of
                // the object.
                jsonObject.put("code", code);
                jsonObject.put("price", price);
                jsonObject.put("minute", minute);
                jsonObject.put("rec_num", rec_num);
                jsonObject.put("month_num", month_num);
                jsonObject.put("num", num);
                jsonArray.put(jsonObject);
            }
            return  jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws JSONException.
        return null;
    }
    public static ArrayList<OrderGoodsBean> getOrder(String object){
        ArrayList<OrderGoodsBean> motions = new ArrayList<>();

        try {
            // Malformed text throws here, and the method returns an empty list.
            JSONArray jsonArray = new JSONArray(object);//创建JSONArray
            for (int i = 0; i <jsonArray.length(); i++) {

                //循环遍历
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // getString throws on a missing key. The catch then returns the beans parsed so
                // far, dropping the bad entry and every later one.
                String code = jsonObject.getString("code");
                String price = jsonObject.getString("price");
                String minute = jsonObject.getString("minute");
                String rec_num = jsonObject.getString("rec_num");
                String month_num = jsonObject.getString("month_num");
                String num = jsonObject.getString("num");


                OrderGoodsBean motion = new OrderGoodsBean(
                        code,price
                        ,minute,rec_num,month_num,num);

                motions.add(motion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return motions;
    }

}
