/*
 * Loads one device's step history off the main thread and hands it to a listener. doInBackground
 * reads the static BearApplication.deviceId and queries PedometerDBManager. onPostExecute then
 * runs on the main thread and calls onGetEmptyDbResult for an empty list, or onGetDbResult with
 * the list and its size. The listener must be set before the task finishes, or the result is
 * dropped.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.objects.Pedometer;

public class PedometerDbTask extends AsyncTask<Void, Void, ArrayList<Pedometer>> {
	private GetPedometerDbResult mDbResult;
	private Context mContext;

	public interface GetPedometerDbResult {
		public void onGetDbResult(ArrayList<Pedometer> list, int listSize);
		public void onGetEmptyDbResult();
	}

	public PedometerDbTask(Context c) {
		mContext = c;
	}

	@Override
	protected ArrayList<Pedometer> doInBackground(Void... arg0) {
		String DID = BearApplication.deviceId;
		PedometerDBManager pm = PedometerDBManager.getInstance(mContext);
		ArrayList<Pedometer> list = pm.query(DID);
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Pedometer> result) {
		// query always returns a list, possibly empty, so checking the size without a null check
		// is enough here.
		if (result.size() == 0) { // 从数据库没有找到该设备之前的计步数据记录
			if (mDbResult != null) mDbResult.onGetEmptyDbResult();
		} else {// 查询本地数据库计步获取成功	
			if (mDbResult != null) mDbResult.onGetDbResult(result, result.size());
		}
		
		super.onPostExecute(result);
	}

	public void setOnGetPedometerDbResult(GetPedometerDbResult result) {
		mDbResult = result;
	}
}
