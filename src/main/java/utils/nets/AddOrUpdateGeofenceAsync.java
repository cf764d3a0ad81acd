/*
 * Sends one geofence to the server as a map, and for an update also writes it to the local table
 * once the server answers 200. The constructor shows a waiting dialog and copies the bean into a
 * Geofence through its Builder. doInBackground packs that Geofence for the action and calls
 * setSafeZone for BearApplication.deviceId. onPostExecute updates the database, calls the listener
 * and closes the dialog.
 */
package utils.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.HashMap;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.db.Geofence;
import utils.interfaces.OnResultListener;
import utils.objects.GeofenceBean;

/**
 * add or update geofence to server asynctask
 */
public class AddOrUpdateGeofenceAsync extends AsyncTask<String, Void, Integer> {
    private Activity activity;
    private GeofenceBean geofenceBean;
    private OnResultListener resultListener;
    private ProgressDialog progressDialog;
    private int geofenceAction;
    private Geofence build;

    public AddOrUpdateGeofenceAsync(Activity context, GeofenceBean geofenceBean, int geofenceAction, OnResultListener resultListener) {
        // A null bean returns before any field is set and before the dialog is shown.
        if (geofenceBean == null) {
            return;
        }
        this.activity = context;
        this.geofenceBean = geofenceBean;
        this.resultListener = resultListener;
        this.geofenceAction = geofenceAction;

        if(this.progressDialog != null){
        	this.progressDialog.cancel();
        }
        
        // The dialog is shown during construction, so the task must be created on the UI thread
        // with a live Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        build = new Geofence.Builder(context)
                .geofenceID(geofenceBean.getGeofenceID())
                .safeLevel(geofenceBean.getSafeLevel())
                .longitude(geofenceBean.getLongitude())
                .latitude(geofenceBean.getLatitude())
                .radius(geofenceBean.getRadius())
                .geofenceAddr(geofenceBean.getGeofenceAddr())
                .workDay(geofenceBean.getWorkDay())
                .enterTime(geofenceBean.getEnterTime())
                .leaveTime(geofenceBean.getLeaveTime())
                .geofenceName(geofenceBean.getGeofenceName())
                .build();

    }

    @Override
    protected Integer doInBackground(String... params) {
        // geofenceAction is passed on to shape the map; onPostExecute treats 2 as an update.
        HashMap map = build.packHashMapData(geofenceAction);
        CSSResult result = HttpUtils.newInstance(activity.getApplicationContext()).setSafeZone(BearApplication.deviceId, map);
        LogUtils.e("", "AddOrUpdateGeofenceAsync:"+map.toString());
        System.out.println("respone:" + (String) result.getResp());
        // Returns the boxed status, which onPostExecute unboxes and compares with 200.
        return (Integer) result.getStatus();
    }

    @Override
    protected void onPostExecute(Integer httpResult) {
        super.onPostExecute(httpResult);
        if (httpResult == 200) {
            // 2: update
            if (geofenceAction == 2) {
                if (build != null) {
                    // Matches the local row by device ID and by geofence ID as text; geofence 7
                    // gives the arguments deviceId and "7".
                    build.update("id_device=? and geofenceid=?", new String[]{BearApplication.deviceId, String.valueOf(geofenceBean.getGeofenceID())});
                }
            }
        }
        
        // The listener gets the status and an empty message. The dialog is cancelled only inside
        // this check, that is, only when a listener was given.
        if(resultListener != null){
        	resultListener.onResult(httpResult,"");
        	if(this.progressDialog != null){
        		progressDialog.cancel();
        	}
        }
    }
}
