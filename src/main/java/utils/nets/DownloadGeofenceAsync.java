/*
 * Fetches the safe zones of BearApplication.deviceId in the background, then parses them on the
 * main thread. It replaces each zone's cached row in the local table and deletes that device's
 * cached zones the server no longer lists. A status of -1 shows a network toast, and any other
 * non-200 status shows a failure toast with the code. In every case the listener receives the
 * status and the list, which stays empty unless the status is 200.
 */
package utils.nets;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.Geofence;
import utils.interfaces.OnGetGeoResultListener;
import utils.objects.GeofenceBean;

public class DownloadGeofenceAsync extends AsyncTask<String, Void, CSSResult<Integer,String>> {
    private Activity activity;
    private OnGetGeoResultListener resultListener;

    public DownloadGeofenceAsync(Activity activity,OnGetGeoResultListener listener){
        this.activity = activity;
        this.resultListener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... deviceId) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(activity.getApplicationContext()).getSafeZone(BearApplication.deviceId);
        System.out.println("respone:"+result.getResp());
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        ArrayList<GeofenceBean> geofenceBeanList = new ArrayList<>();
        switch (result.getStatus()){
            case 200:
                geofenceBeanList = getListFromJSON(result.getResp());
                break;
            case -1:
                ToastUtil.show(activity,R.string.check_net);
                break;
            default:
                ToastUtil.show(activity,String.format(activity.getString(R.string.get_geo_list_fail),result.getStatus()));
                break;
        }

        if(resultListener!=null){
            resultListener.onResult(result.getStatus(),geofenceBeanList);
        }
    }

    /**
     * The reply is an object keyed by zone id, with each value holding the zone's fields under
     * "p". A null reply or "{}" returns an empty list and leaves the table untouched.
     */
    private ArrayList<GeofenceBean> getListFromJSON(String respone) {
        ArrayList<Integer> geoIDList = new ArrayList<>();
        ArrayList<GeofenceBean> geofenceBeanList = new ArrayList<>();

        if(respone!=null&&!"{}".equals(respone)){
            try {
                JSONObject jsonMain = new JSONObject(respone);
                Iterator<String> keys = jsonMain.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    int id = Integer.valueOf(key);
                    // The id is recorded before its fields are read, so a zone whose text fails to
                    // decode is still kept out of the delete below.
                    geoIDList.add(id);

                    JSONObject jsSafe = jsonMain.optJSONObject(key).optJSONObject("p");


                    try {
                        String addr = new String(jsSafe.optString("addr").getBytes(), "UTF-8");
                        String alias = new String(jsSafe.optString("alias").getBytes(), "UTF-8");
                        int days = jsSafe.optInt("days");
                        int in_ts = jsSafe.optInt("in_ts");
                        double lati = jsSafe.optDouble("latitude");
                        double longi = jsSafe.optDouble("longitude");
                        int out_ts = jsSafe.optInt("out_ts");
                        int radius = jsSafe.optInt("radius");

                        GeofenceBean geoBean = new GeofenceBean(BearApplication.deviceId
                                ,id,alias,addr,lati,longi
                                ,in_ts,out_ts,days,radius, 6);

                        // Each zone is written to the database as soon as it is parsed, before the
                        // delete of stale rows runs.
                        addToDatabases(geoBean);
                        geofenceBeanList.add(geoBean);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // drop local safe zones of this device that the server no longer lists
            if(geoIDList.size()>0){
                // Example: device D with ids 3 and 7 gives "delete from safe_zone_table where
                // id_device='D' and (geofenceid!=3 and geofenceid!=7)". If parsing stopped part
                // way, only the ids read so far are kept, so cached zones listed after the failure
                // are deleted too.
                StringBuffer buffer = new StringBuffer();
                buffer.append("delete from safe_zone_table where id_device='"+BearApplication.deviceId+"' and (");
                buffer.append("geofenceid!=");


                for(int i = 0;i <geoIDList.size();i++){
                    buffer.append(geoIDList.get(i));

                    if(i + 1 != geoIDList.size()){
                        buffer.append(" and geofenceid!=");
                    }else{
                        buffer.append(")");
                    }
                }

                String sql = buffer.toString();
                LogUtils.e(" ","safezone sql:"+sql);

                new Geofence.Builder(activity).build().execSql(sql);

            }

        }

        return geofenceBeanList;
    }

    private void addToDatabases(GeofenceBean geoBean) {
        Geofence.Builder builder = new Geofence.Builder(activity);
        // replace this zone's cached row, so every download keeps one row per zone
        builder.build().delete("id_device=? and geofenceid=?",
                new String[]{BearApplication.deviceId, String.valueOf(geoBean.getGeofenceID())});

        // The builder that ran the delete is then filled from the bean, taking the device id from
        // BearApplication.deviceId, the same value the delete's filter uses.
        builder.devID(BearApplication.deviceId)
                .geofenceID(geoBean.getGeofenceID())
                .safeLevel(geoBean.getSafeLevel())
                .longitude(geoBean.getLongitude())
                .latitude(geoBean.getLatitude())
                .radius(geoBean.getRadius())
                .geofenceAddr(geoBean.getGeofenceAddr())
                .workDay(geoBean.getWorkDay())
                .enterTime(geoBean.getEnterTime())
                .leaveTime(geoBean.getLeaveTime())
                .geofenceName(geoBean.getGeofenceName())
                .build().insert();

    }
}
