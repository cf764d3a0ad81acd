/*
 * Turns a pushed device alert into a stored and displayed notification. The constructor copies the
 * operation, callback, device id and token out of the push payload. run then picks a title for the
 * operation, puts the child's name in place of the device id, and fetches the device's latest
 * location through HttpUtils.getGPSLoc. It builds a PushMessage from that location, inserts it,
 * and raises the unread flag. Only if the insert succeeds does it store the callback and show the
 * notification through the inherited showSysMsg.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.DownloadDynamicMsgUtil;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMessage;
import utils.objects.PushMsgContent;

public class PushSsyMsgCotroller extends PushController implements Runnable {
    /**
     * These fields are the JSON keys of the location response that run reads.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";
    private String net = "net";
    private final Context context;
    private final PushMsgContent pushMsgContent;
    private String cmd;
    private String cb;
    private String id;
    private String tk;

    public PushSsyMsgCotroller(Context context, PushMsgContent pushMsgContent) {
        this.context = context;
        this.pushMsgContent = pushMsgContent;
        cmd = pushMsgContent.getOperation();
        cb = pushMsgContent.getCb();
        id = pushMsgContent.getId();
        tk = pushMsgContent.getTk();
    }

    @Override
    public void run() {
        // Concatenating with "" turns a null description into the text "null", so the replace call
        // below always has a string to work on.
        String des = pushMsgContent.getDes()+"";
        // Any operation not listed below, including "upgrade_avl", leaves the title null, and null
        // is what goes to the builder and to showSysMsg.
        String title = null;
        if (cmd.equals("arrive")) {
            title = "\u5230\u8fbe\u63d0\u9192";
        } else if (cmd.equals("low_bat")) {
            title = "\u4f4e\u7535\u91cf\u63d0\u9192";
        } else if (cmd.equals("unk_zone_stay")) {
            title = "\u964c\u751f\u533a\u57df\u505c\u7559";
        } else if (cmd.equals("unk_zone_move")) {
            title = "\u964c\u751f\u533a\u57df\u79fb\u52a8";
        } else if (cmd.equals("leave")) {
            title = "\u79bb\u5f00\u63d0\u9192";
        }else if (cmd.equals("attend_loc")) {
            title = "\u8003\u52e4\u63d0\u9192";
            // For attendance pushes the server's description is thrown away and replaced by a
            // fixed text.
            des = "\u8003\u52e4\u6210\u529f";
        }
        String nameOfkid = BearApplication.getInstance().getNameOfkid(context, id);
        // Every occurrence of the device id in the text is replaced by the child's display name.
        String message = des.replace(id,nameOfkid);
        HttpUtils httpUtils = HttpUtils.newInstance(context);
        CSSResult<Integer, String> cssResult = httpUtils.getGPSLoc(id, tk, true);
        Integer status = cssResult.getStatus();
        String resp = cssResult.getResp();

        // A non-200 status or an empty body ends the method with nothing stored or shown.
        if (status == 200 && !TextUtils.isEmpty(resp)) {
            try {
                JSONObject object = new JSONObject(resp);
                // The org.json opt getters return 0 for missing ints, NaN for missing doubles and
                // "" for a missing string, so a partial response still builds a LocBean.
                int timestamp = object.optInt(time_str);
                int from = object.optInt(signal_str);
                int range = object.optInt(range_str);
                double longitude = object.optDouble(jingdu_str);
                double latitude = object.optDouble(weidu_str);
                String addr = object.optString("addr");
                int battery = object.optInt(bat);
                int net = object.optInt(this.net);

                LocBean locBean = new LocBean(timestamp, longitude, latitude, battery, addr, from, range, id, net);

                PushMessage.Builder builder = new PushMessage.Builder(context, id);
                builder.title(title);
                builder.message(message);
                builder.address(addr);
                // A battery value of -1 goes to the builder as null rather than the text "-1".
                if (battery==-1){
                    builder.battery(null);
                }else {
                    builder.battery(battery+"");
                }
                builder.dateTime(timestamp);
                builder.latitude(latitude);
                builder.longitude(longitude);
                builder.from(from);
                builder.range(range);
                builder.type(cmd);

                // This local id hides the device-id field, which is why the call to showSysMsg
                // below uses this.id.
                long id;
                // An "upgrade_avl" push with timestamp 0 is not inserted; the timeline messages
                // are downloaded instead. id is set to 0 so the success branch below still runs.
                if (cmd.equals("upgrade_avl")&& timestamp==0){
                    id = 0;
                    DownloadDynamicMsgUtil dynamicMsgUtil = new DownloadDynamicMsgUtil(context, BearApplication.deviceId);
                    dynamicMsgUtil.doTimeLineMessage();
                }else {
                    id = builder.build().insert();
                }
                // The unread flag is set whether or not the insert worked. Its key comes from
                // BearApplication.deviceId, not from the push's id.
                SPUtils.put(BearApplication.getInstance(),
                        BearApplication.deviceId,
                        "key_has_unread_dynamic_msg",true);
                // insert reports failure as -1. In that case the callback is not saved and no
                // notification appears.
                if (id!=-1){
                    SPUtils.putPushCB(context, cb);
                    showSysMsg(this.id, locBean,title, message, context, cmd);
                }else {
                    LogUtils.e("PushSsyMsgCotroller", "fail insert");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
