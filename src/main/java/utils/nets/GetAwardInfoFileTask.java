/*
 * Fetches one award record from getAwardInfo for the shared device id and passes its status,
 * total, count and name to a callback. The record travels in an array laid out as [0] status
 * Integer, [1] total Float, [2] count Float, [3] award String, a different order from
 * GetAwardByAllTask.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAwardInfoFileTask extends AsyncTask<String, Void, Object[]> {

	private Context mContext;
	private String mPid;
	private float heartTotal;
	private float count;
	private String awardStr;
	
	public GetAwardInfoFileTask(Context mContext) {
		this.mContext = mContext;
		this.mPid = BearApplication.deviceId;
	}
	
	/**
	 * Has to be called before execute, since doInBackground reads these fields; without it the
	 * request sends 0, 0 and null.
	 */
	public void setAwardInfo(float heartTotal, float count, String awardStr) {
		this.heartTotal = heartTotal;
		this.count = count;
		this.awardStr = awardStr;
	}

	@Override
	protected Object[] doInBackground(String... params) {

		CSSResult<Integer, byte[]> awardInfo = HttpUtils.newInstance(mContext).getAwardInfo(mPid, heartTotal, count, awardStr);
		
		Object[] info = new Object[4];
		
		if (awardInfo == null) {
			// -2 marks a null result, which has no HTTP status at all.
			info[0] = -2;
			info[1] = 0f;
			info[2] = 0f;
			info[3] = "";
			return info;
		}
		
		int status = awardInfo.getStatus();
		info[0] = status;
		
		// For any status other than 200, slots 1 to 3 stay null, and a parse failure can leave
		// them null as well.
		if (status == 200) {
			
			String json = new String(awardInfo.getResp());
			
			try {
				JSONObject o = new JSONObject(json);
				
				if (o.has("total")) {
					String total = o.optString("total");
					if (!"".equals(total) && total != null) {
						info[1] = Float.parseFloat(total);
					} else {
						info[1] = 0f;
					}
				} else {
					info[1] = 0f;
				}
				
				if (o.has("count")) {
					String count = o.optString("count");
					if ("".equals(count) || count == null) {
						info[2] = 0f;
					} else {
						info[2] = Float.parseFloat(count);
					}
				} else {
					info[2] = 0f;
				}
				
				if (o.has("award")) {
					info[3] = o.optString("award");
				} else {
					info[3] = "";
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return info;
	}

	@Override
	protected void onPostExecute(Object[] result) {
		super.onPostExecute(result);
		
		if (result == null) return;
		
		int status = 0;
		float total = 0;
		float cnt = 0;
		String award = "";
		// Each cast sits in its own try because unboxing a null slot throws; the empty catch keeps
		// the default, so a non-200 status reaches the callback with 0, 0 and "".
		try {
			status = (int) result[0];
		} catch (Exception e) {}
		try {
			total = (float) result[1];
		} catch (Exception e) {}
		try {
			cnt = (float) result[2];
		} catch (Exception e) {}
		try {
			award = (String) result[3];
		} catch (Exception e) {}
		
		if (mCallBack != null) {
			mCallBack.getAwardInfo(status, award, total, cnt);	
		}
	}

	private OnGetAwardInfoCallBack mCallBack;
	
	public void setOnGetAwardInfo(OnGetAwardInfoCallBack callBack) {
		mCallBack = callBack;
	}
	
	public interface OnGetAwardInfoCallBack {
		public void getAwardInfo(int status, String awardStr, float fTop, float fCount);
	}
}
