/*
 * Runs one watch command on a Timer thread and reports the outcome through a Handler. run picks
 * the command from cmdkind, the matching cmd_ method calls HttpUtils, isSuss checks the HTTP
 * status and body, and paseJson reads the JSON and stores the returned tk under its op key in the
 * caller's tkMap. The handler receives the command's own id as the message what on success, or the
 * reason code on failure.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.HashMap;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.nets.HttpUtils;

/**
 * 启动录音 开启连续定位 开启一次定位
*/
public class CmdTimerTask extends TimerTask{
	/**
	 * These ids are view resource ids, so one value both selects the branch in run and is posted
	 * back as the success message.
	 */
	public static final int cmd_startRecOnce=R.id.view_linsten;
	public static final int cmd_startLocMore=R.id.view_more;
	public static final int cmd_startLocOnce=R.id.view_once;
    /**
     * Failure codes posted as the message what; being negative they stay apart from the positive
     * resource ids posted on success.
     */
    public final int watchIsBusy=-11;
    public final int otherError=-12;
    private final int net=-1;
    private int nomoney=-88888;
    
	private int cmdkind;
	private HashMap<String, String> tkMap;
	private Handler handler;
	private Context cont;
	private String deviceId;
	/**
	 * Failure cause for the handler; starts at 0 and stays 0 when paseJson returns false without
	 * setting it, for example when na is "0" but tk or op is empty.
	 */
	private int reason;
	public CmdTimerTask(int cmdkind,Context cont,HashMap<String, String> tkMap,Handler handler) {
		this.handler = handler;
		this.tkMap = tkMap;
		this.cmdkind = cmdkind;
		this.cont = cont.getApplicationContext();
		deviceId = BearApplication.deviceId;
		reason=0;
	}
	@Override
	public void run() {
		// A cmdkind that matches none of the three ids posts no message.
		switch (cmdkind) {
		case cmd_startRecOnce:
			if (cmd_RecOnce()) {
				handler.sendEmptyMessage(cmd_startRecOnce);
			} else {
				handler.sendEmptyMessage(reason);
			}
			break;
		case cmd_startLocMore:
			if (cmd_LocMore()) {
				handler.sendEmptyMessage(cmd_startLocMore);
			} else {
				handler.sendEmptyMessage(reason);
			}
			break;
		case cmd_startLocOnce:
			if (cmd_LocOnce()) {
				handler.sendEmptyMessage(cmd_startLocOnce);
			} else {
				handler.sendEmptyMessage(reason);
			}
			break;

		default:
			break;
		}
	}
	/**启动录音，并请求tk，存入tkMap集合，如果手表繁忙，返回false，其他原因返回false*/
    private boolean cmd_RecOnce(){
		Integer status;
		String resp;
		CSSResult<Integer,String> ctc= HttpUtils.newInstance(cont).startRecord(deviceId,10,true);
		status = ctc.getStatus();
		resp = ctc.getResp();
		// status is unboxed to int for isSuss, so a null status throws NullPointerException here.
		if(isSuss(status,resp)){
           return paseJson(resp);
		}
		return false;
	}
    /**请求连续定位*/
	private boolean cmd_LocMore(){
		CSSResult<Integer,String> ctc = null;
		Integer status;
		String resp;
		ctc = HttpUtils.newInstance(cont).startEmergencyLoc(deviceId, 60,true);
		status = ctc.getStatus();
    	resp = ctc.getResp();
    	if(isSuss(status,resp)){
   		 return paseJson(resp);
    	}
        return false;
	}
	/**请求一次定位tk*/
	private boolean cmd_LocOnce(){
		LogUtils.wtf("cmd_LocOnce", "cmd_LocOnce");
		CSSResult<Integer,String> ctc = null;
		Integer status;
		String resp;
    	ctc = HttpUtils.newInstance(cont).startGPSLocOnce(deviceId,true);
    	status = ctc.getStatus();
    	resp = ctc.getResp();
    	if(isSuss(status,resp)){ 
    		return paseJson(resp);
    	}
        return false;
	}
	/**判断是否请求命令成功*/
	private boolean isSuss (int status,String resp){
		if(status==200){//网络连通
			// An empty body or the literal "{}" fails with otherError (-12); any status other than
			// 200 fails with net (-1).
			if(!TextUtils.isEmpty(resp)&&!TextUtils.equals("{}", resp)){//TK获取到


				return true;

			}else{
				reason = otherError;
				return false;
			}
		}else{
			reason = net;
			return false;
		}
	}

	
	/**解析json串 并存入tkmap*/
	private boolean paseJson(String resp){
		try {
    		JSONObject response = new JSONObject(resp);
    		String na = response.optString("na");
    		String tk = response.optString("tk");
    		String op = response.optString("op");
    		String arr = response.optString("arr");//1 欠费
			// Checked before na, so arr equal to "1" reports nomoney even when a token came back;
			// optString gives "" for a missing key.
			if(!TextUtils.isEmpty(arr)&&arr.equals("1")){
				reason = nomoney;
				return false;
			}
			LogUtils.wtf("na:"+na, op+"  ---  tk:"+tk);
			// Example: {"na":"0","op":"p","tk":"t"} stores p to t and returns true; na "1" gives
			// watchIsBusy (-11); a missing na falls through to false.
			if(!TextUtils.isEmpty(na)){
				if(TextUtils.equals(na, "0")){
					if(!TextUtils.isEmpty(tk)&&!TextUtils.isEmpty(op)){
                        // A later token for the same op replaces the earlier one.
                        tkMap.put(op, tk);
                        return true;

					}else{
						return false;
					}
				}else{
					 reason=watchIsBusy;
					return false;
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable JSON fails with otherError.
			reason = otherError;
			return false;
		}
		return false;
	}

	



}
