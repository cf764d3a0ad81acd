/*
 * Handles recording-related push messages. processAudioRelatedCB stores the message, and run
 * dispatches on its operation name to a location fetch or a recording fetch. A recording first
 * gets the device's latest location, which is cached in static fields shared by all instances and
 * reused only when its token matches the push token. It then either reuses an audio file already
 * on disk or requests the audio resource, downloads and writes it, records it in the timeline
 * database, and notifies the command watchers and the message display. processAudioRelatedCB must
 * be called before run, because run reads the fields it sets.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.objects.CmdTimer;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

public class PushAudioController extends PushController implements Runnable{
	
	private PushMsgContent pushMsgContent;
	private long timestamp ;
	private double longitude;
	private double latitude;
	private String battery;
	private int range;
	private int from;
	private String address;
	private String cb;
	private String pid;
	private String tk;

	/**
	 * Per-instance copy of the location used for this recording, taken from the shared cache by
	 * getRecordLoc.
	 */
	private LocBean recordLoc;
	/**
	 * Static, so the last fetched location is shared across every controller instance and survives
	 * between pushes.
	 */
	private static LocBean bean;
	private static JSONArray jsonArray;

	private JSONArray recordJsonArray;
	private Context context;

	private String token;
	private String cmd;
	private int net;

	private String fileId;
	/**
	 * Set when a timeline row for this token exists but its audio file is missing, so _ResolveJson
	 * updates that row instead of inserting a new one.
	 */
	private boolean updateOinsert;
	
	public PushAudioController() {
		super();
	}

	//保存推送内容，由run()按关键字分流处理
	public void processAudioRelatedCB(Context context,PushMsgContent pushMsgContent, boolean newThread) 
	{
		this.pushMsgContent = pushMsgContent;
		// Keeps the application context, so a controller that lives on a worker thread does not
		// hold on to a shorter-lived caller context.
		this.context = context.getApplicationContext();
		pid = pushMsgContent.getId();
		cb = pushMsgContent.getOperation();
		tk = pushMsgContent.getTk();
	}

	public void run(){
		// The "record" operation also cancels the pending command timer and notifies the second
		// watcher; "sos_record" skips both, and any other operation does nothing.
		if(cb.equals(PushCb.record_loc.getName())){
			processRecordLoc();
		}else if (cb.equals(PushCb.record.getName())) {
			CmdTimer.getInstanse().cancel();
			CmdWatcherSecond.Instance().notifyWatched(pushMsgContent.getTk());
			processRecord(pushMsgContent.getTk());
		}else if(cb.equals(PushCb.sos_record.getName())){
			processRecord(pushMsgContent.getTk());
		}
	}

	private void processRecordLoc() {
		CSSResult<Integer,String> cssRespons = HttpUtils.newInstance(context).getGPSLoc(pid, true);
		try {
			String resp = cssRespons.getResp();
			Integer status = cssRespons.getStatus();

			LogUtils.wtf("processRecordLoc", "resp::" + resp);

			// Only a 200 status with a non-null body fills the location cache; otherwise the
			// static fields keep whatever they held before.
			if(200==status.intValue()){
				if(null!=resp){
					JSONObject jsonObj = new JSONObject(resp);

					// A fresh array is built on each fetch, so the cached array ends up holding
					// just this one location object.
					jsonArray = new JSONArray();
					if(jsonArray.length()==0){

						jsonArray.put(jsonObj);
					}else{
						jsonArray.put(0, jsonObj);
					}

					timestamp = jsonObj.optLong("timestamp");
					longitude = jsonObj.optDouble("longitude");
					latitude = jsonObj.optDouble("latitude");
					battery = jsonObj.optString("battery");
					from = jsonObj.optInt("from");
					range = jsonObj.optInt("range");
					address = jsonObj.optString("addr");
					token = jsonObj.optString("token");
					cmd = jsonObj.optString("cmd");
					net = jsonObj.optInt("net");

					if (null==cmd){
						cmd = cb;
					}

					// Locations with from equal to 1 have their coordinates converted by
					// GpsCorrect before they are stored.
					if(1==from){
						double[] corrects = new GpsCorrect().transform(latitude, longitude);
						latitude = corrects[0];
						longitude = corrects[1];
					}
					// battery must parse as an integer; only JSONException is caught here, so a
					// NumberFormatException would leave this method.
					bean = new LocBean(timestamp, longitude, latitude, Integer.valueOf(battery), address, from, range,pid,cmd,net);
					bean.setToken(token);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param pushToken //同一条push消息，可能会执行多次，
	 */
	private void processRecord(String pushToken) {
		updateOinsert = false;
		// When this check fails, the push token is saved and the audio is fetched from the server
		// directly.
		boolean b = SPUtils.getToken(context, pid, tk);
		LogUtils.wtf("processRecord:" + b, "token:" + pushToken);
		if (b){
			PushMsgBRObject fn = TimeLineDBManager.getInstance(context).searchFn(pid,tk,context);

			if(null==fn){
				;
			}else if(null==fn.getIsread()){
				;
			}
			else if(fn.getIsread().equals(""+context.getString(R.string.had_reached))){
				return;
			}else{
				String appFilePath = Config.getAppFilePath(Config.audioPath,fn.getFn());
				File file = new File(appFilePath);
				// An audio file already on disk is reused: watchers and the display are notified
				// without a new download.
				if(file.exists()){
					getRecordLoc(pushToken);
					if(null==recordLoc) return;
					fileId = appFilePath;
					StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(null,tk ,recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest",fn.getFn(), fn.getRef(), false,false, recordJsonArray, pushMsgContent.getOperation());
					CmdWatcherFirst.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
					CmdWatcherFirstSms.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
					fn.setLocBean(recordLoc);
					showMsg(fn, context);
					return;
				}
				// The row exists but its file is gone, so processing falls through to the download
				// and marks the row for update.
				updateOinsert = true;
			}
		}else{
			SPUtils._SavePushToken(context,pid, pushToken);
		}

		//请求获取录音资源
		CSSResult<Integer, String> audioRespResult= HttpUtils.newInstance(context).getAudioResource(pid, tk, true);
		Integer status = audioRespResult.getStatus();
		if(200==status.intValue()){

			String audioResp = audioRespResult.getResp();

			if(null!=audioResp){
				getRecordLoc(pushToken);
				// Without a location nothing is stored or shown, because every later step reads
				// recordLoc.
				if(null==recordLoc) return;
				_ResolveJson(audioResp);
			}
		}
	}

	private void getRecordLoc(String pushToken) {
		// The cache is refetched when it is empty or belongs to a different push token; otherwise
		// the cached location is reused without a network call.
		if(null==bean||null==jsonArray||!bean.getToken().equals(pushToken)){
			bean = null;
			jsonArray = null;
			// processRecordLoc refills the static fields, and on failure they stay null, which
			// leaves recordLoc null for the callers' checks.
			processRecordLoc();
			recordLoc = bean;
			recordJsonArray = jsonArray;
		}else{
			recordLoc = bean;
			recordJsonArray = jsonArray;
		}
	}

	private void _ResolveJson(String jsonStr) {
		JSONObject recordJson = null;
		try {
			recordJson = new JSONObject(jsonStr);
			String fn = recordJson.optString("fn");
			// A response with no file name ends processing before anything is downloaded or
			// stored.
			if(TextUtils.isEmpty(fn)) return;
			String ref = recordJson.optString("r");
			String len = recordJson.optString("len");
			long ts = recordJson.optLong("ts");


			DownloadParam param = new DownloadParam();
			param.deviId = pid;
			param.fn = fn;
			param.r = ref;
			param.share = FileEnum.SHAREDFILE;
			param.src="16";
			byte[] bytes = HttpUtils.newInstance(context).download(param);

			TimeLineBean timeLineBean = new TimeLineBean();
			timeLineBean.setCmd(cb);

			String username = SPUtils.getAccountString(context, "_userI");
			LogUtils.wtf("processRecord:", "username:" + username);

			timeLineBean.setBy(username);
			timeLineBean.setToken(tk);
			timeLineBean.setFn(fn);
			timeLineBean.setRef(ref);
			timeLineBean.setLen(len);
			timeLineBean.setTs(ts);
			timeLineBean.setSendFailer(false);
			// An existing row whose file was missing is updated in place; otherwise a new timeline
			// row is inserted.
			if(updateOinsert){
				TimeLineDBManager.getInstance(context).updateDownloadRcordMessage(pid,timeLineBean);
			}else{
				TimeLineDBManager.getInstance(context).insert(pid,timeLineBean);
			}
			PushMsgBRObject pushMsgBRObject = new PushMsgBRObject(pid);
			pushMsgBRObject.setBy(username);
			pushMsgBRObject.setCmd(cb);
			pushMsgBRObject.setFn(fn);
			pushMsgBRObject.setLen(len);
			pushMsgBRObject.setRef(ref);
			pushMsgBRObject.setToken(tk);
			pushMsgBRObject.setTs(ts);
			setContext_str(pushMsgContent.getTitle());

			fileId = Config.getAppFilePath(Config.audioPath, fn);
			if(null!=bytes){
				// Only results longer than one byte are written; a null, empty or one-byte result
				// leaves any file already at that path as it is.
				if(bytes.length>1){
					_Write2DownFile(bytes,fileId);
				}
			}
			File file = new File(fileId);
			// Success is judged by whether the file exists, so a file written earlier at the same
			// path also counts even if this download returned nothing.
			if(file.exists()){
				StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(null,tk, recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest", fn, ref, false,false, recordJsonArray, pushMsgContent.getOperation());
				CmdWatcherFirst.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
				CmdWatcherFirstSms.Instance().notifyWatched(recordLoc.getToken(), recordLoc, fileId, true);
				pushMsgBRObject.setLocBean(recordLoc);
				showMsg(pushMsgBRObject, context);
			}else{
				// Watchers are told of the failure with a null location, a null file and false.
				CmdWatcherFirst.Instance().notifyWatched(recordLoc.getToken(), null, null,false);
				CmdWatcherFirstSms.Instance().notifyWatched(recordLoc.getToken(), null, null, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates missing parent directories and the file, then overwrites its content; IO errors are
	 * only printed, and the stream is closed in finally.
	 */
	private void _Write2DownFile(byte[] bytes, String formatFNPath) {
		FileOutputStream fos = null;
		try {
			File fn = new File(formatFNPath);
			LogUtils.e("createTempFile......."+bytes,"..."+fn.getParentFile());
			if (!fn.getParentFile().exists()) {
				fn.getParentFile().mkdirs();
			}
			if (!fn.exists()) {
				fn.createNewFile();
			}

			fos = new FileOutputStream(fn);
			fos.write(bytes, 0, bytes.length);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
