/*
 * Sends one of three device commands (single location, emergency location or recording) to the
 * server on its own thread. When the reply carries a token, it registers itself with
 * CmdWatcherFirst and schedules a repeating timer task, keyed by that token, with
 * CmdWatcherSecond. The Looper handler created in run both starts that task and receives its
 * results. It forwards them to the UI only while deviceId matches BearApplication.deviceId. Each
 * final message notifies CmdWatcherSecond, removes the token from CmdWatcherFirst and quits the
 * looper, which ends the thread; a failed request instead sends the stored reason code to the UI.
 */
package utils.cmd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.TimerTask;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.loc.LocNormal;
import utils.objects.loc.LocUrgent;

/**
 * 此指令分配器是接收ui发布指令，然后与服务器交互，如果获取token，返回
 * 中间页面“正在定位LOADING”，如果异常返回ui层。
 * 分配之后将此wachered添加到CmdWatcherFisrt的队列中
 */
public class CmdWatchedFirst extends Thread implements CmdWatchedInterface{
	private static final String TAG = "CmdWatchedFirst";
	/**
	 * The command kinds reuse view resource ids, so the cmdkind passed in is also the message code
	 * posted to cmdHandlerFirst to schedule the task.
	 */
	private static final int cmd_startLocOnce = R.id.view_once;
	private static final int cmd_startLocMore = R.id.view_more;
	private static final int cmd_startRecOnce = R.id.view_linsten;
	private static final int reTry = 0x1e20;
	private static final int net = -1;
	private static final int recFail = -2;
	private static final int recSus = 1;
	private static final int watchIsBusy = -11;//指令正在执行忙

	/**
	 * Set by isSuss or paseJson just before they return false; run forwards it to the UI as the
	 * message code.
	 */
	private int reason;//工具变量，返回错误信号的参数
	private int cmdkind;
	private Context cont;
	private Handler handlerUi;
	/**
	 * 第一层handler，专门用来获取token后分配定时任务
	 */
	private Handler cmdHandlerFirst;
	private String deviceId;
	/**
	 * Stays empty until paseJson stores the reply's "tk" field; it is the key used in both
	 * watchers.
	 */
	private String token = "";
	/**
	 * Taken right after the emergency request returns and passed to LocUrgent as the start of its
	 * timing.
	 */
	private long currentTime;
	private GeocodeSearch geocodeSearch;
	private int len;
	private JSONArray jsonArray;
	public final int nomoney = -88888;//没钱了
	
	public final int otherError = -12;//其他错误
	
	private final static int getonelocFinish = 1;
	private final static int getmorloc = 2;
	private final static int recoreFinish = 3; 
	@Override
	public void updata() {
		
	}
	
	/**
	 * @param cmdkind
	 * @param cont
	 * @param handlerUi
	 * @param deviceId
	 * @param geocodeSearch
	 * @param len 时长，精细定位需要用到，为0时使用60
	 */
	public CmdWatchedFirst(int cmdkind,Context cont,Handler handlerUi,String deviceId,GeocodeSearch geocodeSearch,int len){
		this.cmdkind=cmdkind;
		this.cont=cont;
		this.handlerUi =handlerUi;
		this.deviceId=deviceId;
		this.geocodeSearch=geocodeSearch;
		this.len=len;
		jsonArray=new JSONArray();
	}
	
	@Override
	public String getToken(){
		return token;
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		// Created after Looper.prepare, so it is bound to this thread's looper and runs every case
		// below on this thread.
		cmdHandlerFirst=new Handler(){


			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Final error cases share one sequence: tell the UI, notify and unregister by
				// token, then quit the looper so Looper.loop returns and run ends.
				case net:
					sendEmptyMessageToUi(net);
					CmdWatcherSecond.Instance().notifyWatched(token);
					CmdWatcherFirst.Instance().remove(token);
					cmdHandlerFirst.getLooper().quit();
					break;
					///收到忙信号-13
				case -13:
					sendEmptyMessageToUi(-13);
					CmdWatcherSecond.Instance().notifyWatched(token);
					CmdWatcherFirst.Instance().remove(token);
					cmdHandlerFirst.getLooper().quit();
					break;
				case otherError:
					sendEmptyMessageToUi(otherError);
					CmdWatcherSecond.Instance().notifyWatched(token);
					CmdWatcherFirst.Instance().remove(token);
					cmdHandlerFirst.getLooper().quit();
					break;
				case cmd_startLocOnce:
					LogUtils.e("***********cmdHandlerFirst", "-------cmd_startLocOnce-----");
					// The single-location poll first runs after 25 s, then every 20 s; the timer
					// carries the token so the second watcher can match it.
					TimerTask t = new LocNormal(cont, token, cmdHandlerFirst, deviceId, geocodeSearch);
					CmdWatchedTimer h=new CmdWatchedTimer(token);
					h.schedule(t,25000,20000);
					CmdWatcherSecond.Instance().add(h);
					break;
				case cmd_startLocMore:
					// LocUrgent receives the shared jsonArray, the duration (60 if 0 was given)
					// and the request time.
					t=new LocUrgent(cont, token, cmdHandlerFirst, deviceId,jsonArray,geocodeSearch,len,currentTime);
					 h=new CmdWatchedTimer(token);
					h.schedule(t,20000,15000);
					CmdWatcherSecond.Instance().add(h);
					break;
				case cmd_startRecOnce:
					LogUtils.wtf(TAG, "tokens="+token);
					t=new CmdWatchedTimerTaskRecord(cont, token, 3, cmdHandlerFirst,deviceId);
					 h=new CmdWatchedTimer(token);
					h.schedule(t,35000,15000);
					CmdWatcherSecond.Instance().add(h);
					break;
				case getonelocFinish:
					
					// A copy is sent because the looper recycles msg after handleMessage returns,
					// and one Message instance cannot be queued on two handlers.
					Message message=new Message();
					message.copyFrom(msg);
					sendMessageToUi(message);
					
					CmdWatcherSecond.Instance().notifyWatched(token);
					CmdWatcherFirst.Instance().remove(token);
					cmdHandlerFirst.getLooper().quit();
					break;
				case getmorloc:
					// Interim emergency fixes are only forwarded; the command stays registered and
					// the timer keeps running.
					message=new Message();
					message.copyFrom(msg);
					sendMessageToUi(message);
					break;
				case recoreFinish:///录音回来的消息
					// A failed recording whose data sets needTry to true is ignored here, so the
					// timer task keeps running; only needTry false ends the command.
					if(msg.arg1 == recFail){
						if(!msg.getData().getBoolean("needTry")){
							message=new Message();
							message.copyFrom(msg);
							sendMessageToUi(message);
							CmdWatcherSecond.Instance().notifyWatched(token);
							CmdWatcherFirst.Instance().remove(token);
							cmdHandlerFirst.getLooper().quit();
							}
						}else if(msg.arg1 == recSus){
						message=new Message();
						message.copyFrom(msg);
						sendMessageToUi(message);
						CmdWatcherSecond.Instance().notifyWatched(token);;
						CmdWatcherFirst.Instance().remove(token);
						cmdHandlerFirst.getLooper().quit();
					}
					break;
				case 4:
					sendEmptyMessageToUi(4);
					CmdWatcherSecond.Instance().notifyWatched(token);
					CmdWatcherFirst.Instance().remove(token);
					cmdHandlerFirst.getLooper().quit();
					break;
				}
			
				
			
			}
			
		};
		switch (cmdkind) {
		
			case cmd_startLocOnce:
				// The watcher is registered before the message is posted, and the message is only
				// handled once Looper.loop starts at the end of run.
				if(cmd_LocOnce()){
					///将指令加入watcherFirst队列，唯一标志是itoken
					CmdWatcherFirst.Instance().add(this);
					cmdHandlerFirst.sendEmptyMessage(cmd_startLocOnce);
				}else{
					// Quitting before loop() makes the later Looper.loop return at once, so the
					// thread ends after reporting the reason.
					cmdHandlerFirst.getLooper().quit();
					sendEmptyMessageToUi(reason);
				}
				break;
			case cmd_startLocMore:
				if(cmd_LocMore()){
					///将指令加入watcherFirst队列，唯一标志是itoken
					CmdWatcherFirst.Instance().add(this);
					cmdHandlerFirst.sendEmptyMessage(cmd_startLocMore);
				}else{
					cmdHandlerFirst.getLooper().quit();
					sendEmptyMessageToUi(reason);
				}
				break;
			case cmd_startRecOnce:
				if(cmd_RecOnce()){
					///将指令加入watcherFirst队列，唯一标志是itoken
					CmdWatcherFirst.Instance().add(this);
					cmdHandlerFirst.sendEmptyMessage(cmd_startRecOnce);
				}else{
					cmdHandlerFirst.getLooper().quit();
					sendEmptyMessageToUi(reason);
				}
				break;	
		}
			
			
		Looper.loop();
	}
	
	
	

	
	
	
	private boolean cmd_RecOnce() {
		CSSResult<Integer, String> mc=HttpUtils.newInstance(cont).startRecord(deviceId, 10, true);
		return 	(isSuss(mc.getStatus(), mc.getResp())&&paseJson(mc.getResp()));
		
	}
	
	
	private boolean cmd_LocMore() {
		CSSResult<Integer, String> mc;
		// A length of 0 means the default of 60, e.g. len 0 → startEmergencyLoc(deviceId, 60,
		// true).
		if(this.len==0)this.len=60;
		mc=HttpUtils.newInstance(cont).startEmergencyLoc(deviceId,this.len,true);
		//加入超时开始时刻
		currentTime=System.currentTimeMillis();
		return 	(isSuss(mc.getStatus(), mc.getResp())&&paseJson(mc.getResp()));
	}

	private boolean cmd_LocOnce() {
		LogUtils.wtf("cmd_LocOnce", "cmd_LocOnce");
		CSSResult<Integer, String> mc=HttpUtils.newInstance(cont).startGPSLocOnce(deviceId,true);
		
		return 	(isSuss(mc.getStatus(), mc.getResp())&&paseJson(mc.getResp()));
		
	}

	@Override
	public void updata(LocBean locBean, String uri, boolean issuccess) {
		LogUtils.wtf("***********updata:"+(cmdkind==cmd_startLocOnce), "-------issuccess"+issuccess+"-----------");
		///此指令是单次定位
		if(cmdkind==cmd_startLocOnce){
			///单次截获结束条件是locBean
			if(issuccess){
				Message message=new Message();
				message.obj=locBean;
				message.what = getonelocFinish;
				sendMessageToUi(message);
			}else{
				sendEmptyMessageToUi(net);
				LogUtils.e(TAG, "net error");
			}
		}else if(cmdkind==cmd_startLocMore){
			////多次定位指令，不能结束，不能保存，只能显示即可 
		
		}else if(cmdkind==cmd_startRecOnce){
			if(issuccess){
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putSerializable("locBean", locBean);
				bundle.putString("uri", uri);
				message.setData(bundle);
				message.arg1=recSus;
				message.what=recoreFinish;
				sendMessageToUi(message);
		}else {
			Message message=new Message();
			message.arg1=recFail;
			message.what=recoreFinish;
			sendMessageToUi(message);
		}
		}
		}

	/**
	 * Status 200 with a body other than empty or "{}" passes. A non-200 status sets reason to net
	 * (-1). A 200 with an empty body sets otherError (-12).
	 */
	private boolean isSuss(int status,String json){
		boolean t=false;
		if(status!=200) {
			reason=net;
			}
		else if(TextUtils.isEmpty(json)||TextUtils.equals("{}", json)) {
			LogUtils.e(TAG+"md issuss", "otherError json:"+json);
			reason=otherError;
			}
		else t=true;
		return t;
	}
	
	/**
	 * For {"na":"0","tk":"abc","op":"x"} the token becomes "abc" and the result is true. A
	 * non-empty na with arr "1" gives nomoney. Any na other than "0" gives watchIsBusy (-11). na
	 * "0" without tk or op gives otherError, as does unparsable JSON. An empty na returns false
	 * without touching reason.
	 */
	private boolean paseJson(String json){
		try {
			JSONObject obj=new JSONObject(json);
			String na=obj.optString("na");
			String tk = obj.optString("tk");
			String op=obj.optString("op");
			String arr = obj.optString("arr");
			LogUtils.wtf("na:"+na, op+"  ---  "+ "tk:"+tk+"---arr="+arr);
			if(!TextUtils.isEmpty(na)){
				if(!TextUtils.isEmpty(arr)){
					if(arr.equals("1")){
					reason=nomoney;
					return false;
					}
				}
				
			if(TextUtils.equals(na, "0")){
			if(!TextUtils.isEmpty(tk)&&!TextUtils.isEmpty(op)){
				this.token=tk;
				return true;
			}else {
					LogUtils.e(TAG+"md", "otherError json:"+json);
					reason=otherError;
				}
			}
			else{
				reason=watchIsBusy;
				}
			
		}
		} catch (JSONException e) {
			e.printStackTrace();
			reason=otherError;
			LogUtils.e(TAG+"m JSONException d", "otherError json:"+json);
		}
		return false;
		
	}
	
	
	private void sendMessageToUi(Message message){
		// Results reach the UI only while this device is the app's current one; deviceId must be
		// non-null because equals is called on it.
		if(handlerUi!=null&&deviceId.equals(BearApplication.deviceId))handlerUi.sendMessage(message);
	}
	
	private void sendEmptyMessageToUi(int what){
		if(handlerUi!=null&&deviceId.equals(BearApplication.deviceId))handlerUi.sendEmptyMessage(what);
	}
	
}
