/*
 * Deletes a geofence on the server. doInBackground builds a Geofence holding only the id, packs it
 * into request fields with packHashMapData(1), sends them through setSafeZone for the current
 * device, and returns the HTTP status. onPostExecute passes that status to the listener with an
 * empty message.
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

/*删除电子围栏的线程*/
public class DeleteGeofenceAsync extends AsyncTask<String, Void, Integer> {
	private Activity activity;
	private ProgressDialog progressDialog;
	private int geofenceId;
	private OnResultListener resultListener;

	public DeleteGeofenceAsync(Activity activity, int id, OnResultListener resultListener) {
		this.activity = activity;
		geofenceId = id;
		this.resultListener = resultListener;

		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.waiting));
		// Only outside touches are blocked; setCancelable is not called, so the back key can still
		// dismiss the dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		//删除电子围栏列表中的数据
		Geofence geofence = new Geofence.Builder(activity).geofenceID(geofenceId).build();
		HashMap<String, String> data = geofence.packHashMapData(1);
		CSSResult result = HttpUtils.newInstance(activity.getApplicationContext()).setSafeZone(BearApplication.deviceId, data);
		LogUtils.e("删除数据", data.toString());
		System.out.println("respone:" + (String) result.getResp());
		return (Integer) result.getStatus();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The dialog is closed only inside this branch, so with a null listener it stays showing.
		if (this.resultListener != null) {
			this.resultListener.onResult(result, "");
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	}
}
