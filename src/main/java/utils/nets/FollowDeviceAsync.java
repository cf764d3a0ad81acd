/*
 * Follows a device by sending the device id, account and verification code to the server in the
 * background. A blocking progress dialog is shown from construction until the result arrives. A
 * 200 status is passed to parseState, -1 shows the check-network message, and any other status
 * shows the follow-failed message. On success the listener gets the device id.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnFollowResultListener;

/**
 * 关注设备异步请求
 */
public class FollowDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer,String>> {
	
	private String account;
	private String devid;
	private String verifyCode;
	private Context context;
	private OnFollowResultListener resultListener;
	private ProgressDialog progressDialog;
	
	public FollowDeviceAsync(Context context,String devid,String account,String verifyCode, OnFollowResultListener resultListener){
		
		this.context = context;
		this.devid = devid;
		this.account = account;
		this.verifyCode = verifyCode;
		this.resultListener = resultListener;
		
		if(progressDialog != null){
			progressDialog.cancel();
		}
		// The dialog is shown in the constructor, before execute, and the user cannot dismiss it;
		// only onPostExecute cancels it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return HttpUtils.newInstance(context.getApplicationContext()).check_val_code(devid, account, verifyCode);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		
		System.out.println("respone:" + result.getResp());
		
		if(result.getStatus() == 200){
			parseState(result.getResp());
		}else if(result.getStatus() == -1){
			ToastUtil.show(context, R.string.check_net);
		}else{
			ToastUtil.show(context, R.string.follow_fail);
		}
		if(progressDialog != null){
			progressDialog.cancel();
		}
		
	}

	/**
	 * 解析服务器返回的JSON数据
	 *  -1 关注失败 ;
	 *  0 关注成功
	 *  1、2、4：显示错误码
	 *  3、5：提示验证码有误
	 */
	private void parseState(String response){
		int tag = -1;
		try {
			JSONObject object = new JSONObject(response);
			// A missing "state" or an unparsable body leaves tag at -1, which shows the
			// follow-failed message.
			tag = object.optInt("state", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		switch (tag) {
			case -1:
				ToastUtil.show(context, R.string.follow_fail);
				break;
			case 0:
				ToastUtil.show(context, R.string.follow_suc);
				if(resultListener != null){
					resultListener.onFollowSuccess(devid);
				}
				break;
			case 1:
			case 2:
			case 4:
				// The code is shown as "0x00" followed by the state, e.g. state 2 gives "0x002".
				ToastUtil.show(context, String.format(context.getString(R.string.follow_fail_code), "0x00" + tag));
				break;
			case 3:
			case 5:
				ToastUtil.show(context, R.string.error_verify_code);
				break;

			// States outside -1 to 5 show nothing and do not notify the listener.
			default:
				break;
		}
	}
}
