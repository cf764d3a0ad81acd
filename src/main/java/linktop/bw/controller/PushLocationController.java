/*
 * Runnable that fetches a watch's latest position after a location push, resolves an address and
 * sends the result on. The constructor copies operation, tk and id from the push and signals
 * CmdWatcherSecond at once; setGeo must supply a GeocodeSearch before run. run calls getGPSLoc,
 * builds a LocBean, may replace its address by reverse geocoding, stores it, reports success to
 * CmdWatcherFirst and CmdWatcherFirstSms, and then shows it through the inherited showMsg. Each
 * failure path instead reports null and false to both watchers.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

public class PushLocationController extends PushController  implements Runnable{

    private String operation;
    private Context context;
    private String tk;
    private String id;
    private GeocodeSearch geocodeSearch;
    /**
     * JSON keys read from the getGPSLoc response. jingdu_str holds the longitude key and weidu_str
     * holds the latitude key.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String net = "net";
    private String bat = "battery";

    public void setGeo(GeocodeSearch ges){
        geocodeSearch = ges;
    }
    public PushLocationController(Context ctx, PushMsgContent msg) {
        this.context = ctx;
        this.operation = msg.getOperation();
        this.tk = msg.getTk();
        this.id = msg.getId();
        LogUtils.wtf("--------------PushLocationController","getLocation-----------------");
        CmdWatcherSecond.Instance().notifyWatched(tk);
    }

    public void run() {
        CSSResult<Integer, String> res = HttpUtils.newInstance(context).getGPSLoc(id, true);
        Integer status = res.getStatus();
        String resp = res.getResp();

        LogUtils.wtf("PushLocationController     status:"+status,"**resp:"+resp);

        if (200 == status) {
            // An empty body or a bare "{}" is handled the same way as a failed request.
            if (!TextUtils.isEmpty(resp)&&!TextUtils.equals("{}",resp)) {
                try {
                    JSONObject obj = new JSONObject(resp);

                    // optInt yields 0 and optDouble yields NaN for missing keys, so an incomplete
                    // reply still builds a LocBean rather than throwing.
                    int time          = obj.optInt(time_str);
                    int signal_strength  = obj.optInt(signal_str);
                    int range         = obj.optInt(range_str);
                    int _net = obj.optInt(net);
                    double jingdu        = obj.optDouble(jingdu_str);
                    double weidu         = obj.optDouble(weidu_str);
                    String address    = obj.optString("addr");
                    String cmd        = obj.optString("cmd");
                    int battery       = obj.optInt(bat);
                    LocBean loc_temp = new LocBean(time, jingdu, weidu, battery, address, signal_strength, range, id, cmd,_net);

                    try {
                        double realWD = 0;
                        double realJD = 0;
                        LatLonPoint latLonPoint = null;
                        // Only when the "from" value is 1 are the coordinates passed through
                        // GpsCorrect.transform, with element 0 taken as latitude and element 1 as
                        // longitude. Other values go to the geocoder unchanged, because searchAdr
                        // declares its point in "autonavi" coordinates.
                        if (signal_strength != 1) {
                            realWD = weidu;
                            realJD = jingdu;
                            latLonPoint = new LatLonPoint(realWD, realJD);
                        } else {
                            GpsCorrect gps = new GpsCorrect();
                            double[] wgsGcjDoubles = gps.transform(weidu, jingdu);
                            realWD  = wgsGcjDoubles[0];
                            realJD = wgsGcjDoubles[1];
                            latLonPoint = new LatLonPoint(realWD, realJD);
                        }
                        // Without setGeo, geocodeSearch is null; searchAdr catches the failure and
                        // returns null, so the server's "addr" is kept and the search flag stays
                        // unset.
                        String addr = searchAdr(geocodeSearch,latLonPoint);
                        if (addr != null) {
                            loc_temp.setAddress(addr);
                            loc_temp.setSearch(true);
                        }
                    }catch(Exception e){
                        // 逆地理编码失败时保留原地址
                    }


                    // The raw response object is wrapped as the only element of an array and
                    // stored under the type "gps_loc".
                    JSONArray jarr = new JSONArray();
                    jarr.put(0, obj);


                    //存储定位数据到数据库
                    StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(id,tk,loc_temp.getTimestamp(), loc_temp.getAddress(),"gps_loc",null,null,false,false,jarr,operation);
                    CmdWatcherFirst.Instance().notifyWatched(tk, loc_temp, null, true);
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, loc_temp, null, true);
                    showMsg(loc_temp, context, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Failure still notifies both watchers, with null and false, so each of them
                    // hears the outcome for tk. showMsg is not called on any failure path.
                    CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
                }
            }else{
                CmdWatcherFirst.Instance().notifyWatched(tk, null,  null, false);
                CmdWatcherFirstSms.Instance().notifyWatched(tk, null,  null, false);
            }
        }else{
            CmdWatcherFirst.Instance().notifyWatched(tk, null,  null, false);
            CmdWatcherFirstSms.Instance().notifyWatched(tk, null,  null, false);
        }
    }
}
