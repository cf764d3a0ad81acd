/*
 * Adds count as a bonus through HttpUtils.addBonus for the mPid held by CSSResultAsyncTask, then
 * maps the JSON reply onto an OnAddHeartsResult listener.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHeartsTask extends CSSResultAsyncTask<String>{

	private int count;
	private OnAddHeartsResult mAddHeartsResult;
	
	public AddHeartsTask(Context context,int count) {
		super(context);
		this.count=count;
	}
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(mContext).addBonus(mPid, count);
	}
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		// The listener must be set before execute, because every path calls it.
		boolean success=false;
		boolean needRegister=false;
		// na "0" with arr not "1" counts as success. na "0" with arr "1" calls onArrears and sets
		// needRegister. Any other na sets needRegister and calls onArrears or onFail. A non-200
		// status or a missing na reports false for both flags.
		if(result.getStatus()==200){
			try {
				JSONObject jsonObject = new JSONObject(result.getResp());
				String  na= jsonObject.getString("na");
				String  arr= jsonObject.optString("arr");
				if("0".equals(na)){
					if("1".equals(arr)){//欠费
						needRegister=true;
						mAddHeartsResult.onArrears();
					}else{
						success=true;
					}
				}else{
					needRegister=true;
					if("1".equals(arr)){
						mAddHeartsResult.onArrears();
					}else{
						mAddHeartsResult.onFail();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mAddHeartsResult.addHeartResult(success, needRegister);
	}
	public void setOnAddHeartCallBack(OnAddHeartsResult result){
		this.mAddHeartsResult=result;
	}
	public interface OnAddHeartsResult{
		void addHeartResult(boolean success,boolean needRegister);
		
		void onArrears();
		
		void onFail();
	}
}
