/*
 * Parses device JSON from the server. parseDeviceJson turns a JSON array into a list of maps with
 * string keys "id" and "p", keeping only ids that start with "c" or "C"; parseDevInfoJson turns
 * one device-info object into a Device through Device.Builder, with absent keys passed as null.
 * Parse errors are printed, not thrown: the list method returns what it parsed so far and the
 * object method returns null.
 */
package utils.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.Device;

/**
 * 专门解析json数据的公共类
 *
 */
public class JsonUtils {

    /**
     * 把设备列表的Json解析成设备ids和相应的权限；
     *
     * @param json
     * @return
     */
    public static ArrayList<HashMap<String, String>> parseDeviceJson(
            String json) {

        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        // A null input gives an empty list, so callers never receive null.
        if (json == null) {
            return result;
        }

        try {
            // A JSONException anywhere ends the loop; entries parsed before it are still returned.
            // Example: if the third element lacks "p", the first two are kept.
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getInt accepts a number or a numeric string; anything else throws and ends
                // parsing.
                int p = obj.getInt("p");
                String pid = obj.getString("id");

                //过滤掉其他不支持的设备
                if (pid.startsWith("c") || pid.startsWith("C")) {

                    // p is stored as its decimal string, e.g. 2 becomes "2".
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("p", "" + p);
                    maps.put("id", pid);
                    result.add(maps);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取对应的设备实例的基础数据(非状态信息)
     *
     * @param context
     * @param pid
     * @param devinfoJson
     * @return
     */
    public static Device parseDevInfoJson(Context context, String pid,
                                          String devinfoJson) {

        // Null, empty and malformed input all yield null, so callers must check the result.
        if (devinfoJson == null || devinfoJson.equals("")) {
            return null;
        }

        try {
            JSONObject j = new JSONObject(devinfoJson);

            // A missing key gives null; a present non-string value is converted to its string form
            // by getString.
            String birthday = (j.has("birthday")) ? j.getString("birthday")
                    : null;

            String devname = (j.has("devName")) ? j.getString("devName") : null;

            String grade = (j.has("grade")) ? j.getString("grade") : null;

            String sex = (j.has("sex")) ? j.getString("sex") : null;

            // The JSON key "img_r" fills the receipt field and "cmt" below fills cmdtime.
            String recipt = (j.has("img_r")) ? j.getString("img_r") : null;

            String qrcode = (j.has("qr_code")) ? j.getString("qr_code") : null;

            String timeFormat = (j.has("timeFormat")) ? j.getString("timeFormat") : null;

            String sleepTime = (j.has("sleepTime")) ? j.getString("sleepTime") : null;

            String adminacc = (j.has("adminacc")) ? j.getString("adminacc") : null;

            String cmdmode = (j.has("cmd_mode")) ? j.getString("cmd_mode") : null;

            String cmdTime = (j.has("cmt")) ? j.getString("cmt") : null;

            String firstNetType = (j.has("firstNetType")) ?
                    j.getString("firstNetType") : null;

            String simCode = (j.has("simCode")) ? j.getString("simCode") : null;

            //当前模式(关机模式/正常模式)
            String psmMode = (j.has("psmMode")) ? j.getString("psmMode") : null;

            // The context and pid come from the caller, not from the JSON.
            return new Device.Builder(context, pid).admin(adminacc).birthday(birthday)
                    .cmdmode(cmdmode).cmdtime(cmdTime)
                    .grade(grade).nameOfKid(devname)
                    .qrCode(qrcode).receipt(recipt).sex(sex)
                    .sleepTime(sleepTime).timeFormat(timeFormat).firstnettype(firstNetType)
                    .simcode(simCode).psmMode(psmMode)
                    .build();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
