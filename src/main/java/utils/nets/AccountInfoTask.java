/*
 * Pushes account data to the server, or pulls it from the server, through HttpUtils in the
 * background, and reports the outcome to a listener. The constructor fixes the direction and the
 * device ID. doInBackground calls syncToServer or syncFromServer. onPostExecute casts the result
 * to the matching CSSResult type and calls upResult or downResult.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.objects.UserInfo;

/**
 * 向CSS提交或从CSS拉取账户信息
 */
public class AccountInfoTask extends AsyncTask<Void, Void, Object>{
	private String phone;
	private byte [] buffer;
	private Context context;
	private onGetInfoWithCssResultListenner getiwrl;//获取信息结果监听
	private boolean isUp;//提交判断
	private UserInfo userInfo;
	private int share;
	private String CSSdeviceID;
	/**
	 * 如果isbind则使用固定设备号 c2000010, 否则使用传入的设备号
	 * @param isup 判断提交或是拉取  ture为提交  false为获取
	 * @param isbind 是否使用固定设备号
	 * @param phone 手机号
	 * @param buffer sars
	 * @param context 上下文
	 * @param userinfo 用户信息实体
	 */
	public AccountInfoTask(boolean isup,boolean isbind,String phone,byte[] buffer,Context context,String deviceid, UserInfo userinfo,onGetInfoWithCssResultListenner getiwrl){
		this.isUp=isup;
		this.phone=phone;
		this.buffer=buffer;
		this.getiwrl=getiwrl;
		this.userInfo=userinfo;
		this.context=context.getApplicationContext();
		// isbind selects the fixed ID "c2000010" instead of deviceid; share is 1 in both branches.
		if(isbind){
			this.share=1;
			this.CSSdeviceID="c2000010";
		}else {
			this.share= 1;
			this.CSSdeviceID=deviceid;
		}
	}
	@Override
	protected Object doInBackground(Void... params) {
		// An empty device ID returns null, and onPostExecute then returns without calling the
		// listener.
		if(TextUtils.isEmpty(CSSdeviceID)){
			return null;
		}
		Object cssResult = null;
		if(this.isUp){
			// phone fills both arguments that follow the device ID.
			cssResult=HttpUtils.newInstance(context).syncToServer(CSSdeviceID,phone, phone, buffer,share);
		}else {
			cssResult=HttpUtils.newInstance(context).syncFromServer(CSSdeviceID, phone, buffer,share);
		}
		return cssResult;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if(result==null){
			return;
		}
		// A non-200 status reports false on upload or null bytes on download, so the listener
		// always hears back once a result exists.
		if(this.isUp){
			CSSResult<Integer, Boolean> cssResult=(CSSResult<Integer, Boolean>) result;
			if(cssResult.getStatus()==200){
				Boolean re = cssResult.getResp();
				getiwrl.upResult(re);
			}else {
				getiwrl.upResult(false);
			}
		}else {
			CSSResult<Integer, byte[]> cssResult=(CSSResult<Integer, byte[]>) result;
			if(cssResult.getStatus()==200){
				byte[] re = cssResult.getResp();
				getiwrl.downResult(context,re, userInfo);
			}else{
				getiwrl.downResult(context,null, userInfo);
			}
		}
	}
}
