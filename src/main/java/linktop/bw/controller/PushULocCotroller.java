/*
 * Gathers location pushes for one monitoring session and shows each fix. getInstance creates the
 * singleton lazily, records the start time, resets the token and array, and starts a watchdog on
 * the static handler. Each insertMsg runs a DataThread on a new thread. The thread fetches the
 * latest location, corrects GPS fixes and reverse-geocodes them. It appends the raw JSON to the
 * shared array, stores the batch once more than three fixes are collected, and shows the fix. The
 * watchdog ends the session about 90 seconds after creation: it notifies both watchers with the
 * token and clears the singleton.
 */
package linktop.bw.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

public class PushULocCotroller extends PushController {
    private static PushULocCotroller pushULocCotroller;
    /**
     * Raw location objects collected for the current token; the array is replaced whenever the
     * token changes.
     */
    private static JSONArray array;
    /**
     * Creation time of the current singleton. It is set only in getInstance, so pushes do not
     * extend the session.
     */
    private static long oldTime;
    private GeocodeSearch geocodeSearch;
    private static String tk;
    private static final int starttimer = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==starttimer){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        LogUtils.wtf("starttimer", "time:"+(time-oldTime));
                        if (time - oldTime < 90*1000){
                            // The check repeats every 20 seconds. It first runs 30 seconds after
                            // creation, then at 50, 70 and about 90 seconds. The session ends on
                            // the first check that finds 90 seconds have passed.
                            handler.postDelayed(this,20*1000);
                        } else{
                            LogUtils.wtf("starttimer", "end  oldTime:"+oldTime);
                            CmdWatcherFirst.Instance().notifyWatched(tk,null,null,false);
                            CmdWatcherFirstSms.Instance().notifyWatched(tk,null,null,false);
                            // Clearing the singleton makes the next getInstance start a fresh
                            // session with a new start time, watchdog and array.
                            pushULocCotroller = null;
                            tk = null;
                        }
                    }
                };
                handler.postDelayed(runnable,30*1000);
            }
        }
    };

    private PushULocCotroller() {
    }

    public static PushULocCotroller getInstance(){
        if (pushULocCotroller==null){
            pushULocCotroller = new PushULocCotroller();
            oldTime = System.currentTimeMillis();
            // The watchdog starts only when a new instance is created, so one timer runs per
            // session.
            handler.sendEmptyMessage(starttimer);
            tk = null;
            array = new JSONArray();
        }
        return pushULocCotroller;
    }


    public void insertMsg(Context context, PushMsgContent pushMsgContent, GeocodeSearch geocodeSearch) {
        // The geocoder is kept on the shared instance, so every thread uses whichever one was
        // passed most recently.
        this.geocodeSearch=geocodeSearch;
        Runnable runnable = new DataThread(context, pushMsgContent);
        Thread thread = new Thread(runnable);
        thread.start();

    }

    class DataThread implements Runnable{
        private final Context context;
        private String id;
        private String token;
        private String time_str = "timestamp";
        private String jingdu_str = "longitude";
        private String weidu_str = "latitude";
        private String signal_str = "from";
        private String range_str = "range";
        private String bat = "battery";
        private String net = "net";
        private String operation;


        public DataThread(Context context, PushMsgContent pushMsgContent){
            this.context = context;
            id = pushMsgContent.getId();
            token = pushMsgContent.getTk();
            // This runs on the caller's thread. A new or different token empties the array, so a
            // stored batch never mixes tokens.
            if (tk==null||!tk.equals(token)){
                array=new JSONArray();
            }
            tk = token;
            operation = pushMsgContent.getOperation();
            LogUtils.wtf("--------------PushULocCotroller", "DataThread-----------------");
        }

        @Override
        public void run() {
            HttpUtils httpUtils = HttpUtils.newInstance(context);
            // Unlike the alert controller, this lookup sends no token.
            CSSResult<Integer, String> cssResult = httpUtils.getGPSLoc(id,true);
            Integer status = cssResult.getStatus();
            String resp = cssResult.getResp();

            if (200 == status && !TextUtils.isEmpty(resp)) {
                try {
                    JSONObject object = new JSONObject(resp);
                    int timestamp = object.optInt(time_str);
                    int from = object.optInt(signal_str);
                    int range = object.optInt(range_str);
                    double longitude = object.optDouble(jingdu_str);
                    double latitude = object.optDouble(weidu_str);
                    String addr = object.optString("addr");
                    int battery = object.optInt(bat);
                    int net = object.optInt(this.net);

                    LatLonPoint llp=null;
                    double longi=longitude;
                    double lati=latitude;
                    // GPS fixes are corrected before use
                    if (from == 1) {
                        // transform returns latitude at index 0 and longitude at index 1. Fixes
                        // from any other source are used as received.
                        double[] ds = new GpsCorrect().transform(latitude, longitude);
                        llp =new LatLonPoint(ds[0],ds[1]);
                        longi = ds[1];
                        lati = ds[0];
                    }else {
                        llp =new LatLonPoint(latitude,longitude);
                    }
                    LocBean locBean = new LocBean(timestamp, longi, lati, battery, addr, from, range, id, operation, net);
                    // If the reverse lookup returns null, the server's address is kept and the
                    // search flag stays unset.
                    String searchAddr = searchAdr(geocodeSearch,llp);
                    if (searchAddr!=null){
                        locBean.setAddress(searchAddr);
                        locBean.setSearch(true);
                    }
                    // The uncorrected server object is queued, not the LocBean.
                    array.put(object);
                    // Fixes one to three are only shown. The fourth stores an array of four, and
                    // every later fix stores the whole growing array again.
                    if (array.length()>3) {
                        StoreMonitorLog.getInstance(context).
                                storeLocationDataToRemoteMonitor(id,token,locBean.getTimestamp(),locBean.getAddress(),"gps_loc",null,null,
                                        false,true,array,operation);
                    }
                    // Each fix is shown whether or not a batch was stored.
                    showMsg(locBean,context,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
