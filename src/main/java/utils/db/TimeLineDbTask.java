/*
 * Loads the next page of the current device's timeline in the background, merges it into a
 * caller-owned list on the main thread, then tells the caller's handler what changed. setList must
 * be called before execute, because the list's size is the paging offset.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.objects.TimeLineBean;

public class TimeLineDbTask extends AsyncTask<String, Void, ArrayList<TimeLineBean>> {
	
	public static final int DB_LIST_EMPTY = 43;
	public static final int UPDATE_LIST = 44;
	
	private boolean isReading;
	private Context mContext;
	private Handler mHandler;
	private ArrayList<TimeLineBean> mList;
	private boolean firstGetDb;
	
	public TimeLineDbTask(Context context,Handler handle) {
		mContext = context;
		mHandler = handle;
		isReading = true;
	}
	
	public void setList(ArrayList<TimeLineBean> list,boolean firstGetDb) {
		mList = list;
		this.firstGetDb = firstGetDb;
	}

	@Override
	protected ArrayList<TimeLineBean> doInBackground(String... params) {
		return TimeLineDBManager.getInstance(mContext).query(BearApplication.deviceId,mList.size());
	}
	
	@Override
	protected void onPostExecute(ArrayList<TimeLineBean> result) {
		super.onPostExecute(result);
		
		// An empty page is reported only after the first load.
		if (result.size() == 0) {
			if (!firstGetDb) {
				mHandler.sendEmptyMessage(DB_LIST_EMPTY);
			}
		} else {
			if (mList.size() != 0) {
				// Older rows go in front of those already shown; arg1 carries the page size and
				// obj whether this was the first load.
				mList.addAll(0, result);
			} else {
				mList.addAll(result);
			}
			
			Message msg = Message.obtain(mHandler, UPDATE_LIST);
			msg.arg1 = result.size();
			msg.obj = firstGetDb;
			mHandler.sendMessage(msg);
		}
		
		isReading = false;
	}
	
	public boolean isReading() {
		return isReading;
	}

}
