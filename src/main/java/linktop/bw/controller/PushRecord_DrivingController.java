/*
 * Handles a driving-record push. run skips a token already saved for this device; otherwise it
 * saves the token, asks the server for the file's details and passes the JSON to _ResolveJson.
 * That method downloads the file, stores a timeline row, sets the status-bar text, writes the
 * bytes under the record path and refreshes the UI. The saved token is shared with later pushes,
 * so each failure branch removes it again and lets the same token be processed on a later push.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

public class PushRecord_DrivingController extends PushController implements
		Runnable {
	private volatile Context context;
	private PushMsgContent pushMsgContent;
	private String title_text;
	private String pid;
	private String token;
	private String cmd;
	private String fileId;

	public PushRecord_DrivingController(Context context,
			PushMsgContent pushMsgContent) {
		this.context = context;
		this.pushMsgContent = pushMsgContent;
	}

	@Override
	public void run() {
		pid = pushMsgContent.getId();
		token = pushMsgContent.getTk();
		cmd = pushMsgContent.getOperation();

		// A true result means this token was already saved for the device, so the push was handled
		// before or is still being handled, and the run stops.
		boolean isExitToken = SPUtils.getToken(context, pid, token);
		if (isExitToken) {
			return;
		} else {
			// Saving before the network calls makes a duplicate push that arrives meanwhile return
			// at the check above.
			SPUtils._SavePushToken(context, pid, token);
		}

		// 声音、图片等将要下载(请求download)的数据的相关信息(如fn等)
		CSSResult<Integer, String> audio_CSS_OBG = HttpUtils
				.newInstance(context).getAudioResource(pid, token, true);
		// 获取 tcp 请求download的 resp中的状态码
		Integer status = audio_CSS_OBG.getStatus();
		// 获取 tcp 请求download的信息(json string)
		String resp = audio_CSS_OBG.getResp();

		if (200 == status) {
			if (!TextUtils.isEmpty(resp)) {
				SPUtils._SavePushToken(context, pid, token);
				LogUtils.wtf("*-*-*-*-*-*-PushRecord_DrivingController-*-*-*-*-*-",
						"resp:" + resp);
				_ResolveJson(resp);
			} else {
				SPUtils.removeToken(context, pid, token);
			}
		} else {
			SPUtils.removeToken(context, pid, token);
		}
	}

	/**
	 * 
	 * 解析由tcp请求download的json字符串
	 * 
	 * @param audioInfoJson
	 */
	private void _ResolveJson(String audioInfoJson) {
		byte[] audioOrPicture;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(audioInfoJson);
			// When a key is absent, optString yields an empty string and optLong yields 0, so
			// missing fields reach the database as empty values instead of failing the parse.
			String fn = jsonObject.optString("fn");
			String ref = jsonObject.optString("r");
			String len = jsonObject.optString("len");
			long ts = jsonObject.optLong("ts");
			// fn later becomes part of a local path, so a name with a .. segment is dropped before
			// any download.
			if (hasParentSegment(fn)) {
				SPUtils.removeToken(context, pid, token);
				return;
			}

			DownloadParam download = new DownloadParam();
			download.deviId = pid;
			download.fn = fn;
			download.r = ref;
			download.share = FileEnum.SHAREDFILE;
			download.src = "16";

			// 下载声音、图片,通过http get请求
			audioOrPicture = HttpUtils.newInstance(context).download(download);
			if (audioOrPicture == null || audioOrPicture.length <= 1) {
				SPUtils.removeToken(context, pid, token);
				return;
			}

			// 存入数据库
			TimeLineBean timeLineBean = new TimeLineBean();
			timeLineBean.setCmd(cmd);
			timeLineBean.setBy("");
			timeLineBean.setToken(token);
			timeLineBean.setFn(fn);
			timeLineBean.setRef(ref);
			timeLineBean.setLen(len);
			timeLineBean.setTs(ts);
			timeLineBean.setSendFailer(false);
			String text = TimeLineServerTaskNew.getTextMsg(cmd);
			timeLineBean.setText(text);

			PushMsgBRObject pushMsgBRObject = new PushMsgBRObject(pid);
			pushMsgBRObject.setCmd(cmd);
			pushMsgBRObject.setFn(fn);
			pushMsgBRObject.setLen(len);
			pushMsgBRObject.setRef(ref);
			pushMsgBRObject.setToken(token);
			pushMsgBRObject.setTs(ts);

			title_text = pushMsgContent.getTitle();
			// 状态栏文字
			setContext_str(title_text);
			// 数据存入数据库
			TimeLineDBManager.getInstance(context).insert(pid, timeLineBean);
			// 组装本地路径
			fileId = Config.getAppFilePath(Config.recordPath, fn);
			// The existence check only feeds the log; the write below replaces an existing file.
			boolean isExit = new File(fileId).exists();
			if (isExit) {
				LogUtils.d("fn:" + fn, "exists:" + isExit);
			}
			// A null or one-byte result has already ended the run above.
			_Write2DownFile(audioOrPicture, fileId);
			// 刷新ui
			showMsg(pushMsgBRObject, context);
		} catch (JSONException e) {
			e.printStackTrace();
			SPUtils.removeToken(context, pid, token);
		}

	}

	/**
	 * Splits on both forward and back slashes and returns true only when a whole segment is
	 * exactly "..". For example, "a/../b" is rejected while "a..b" passes.
	 */
	private static boolean hasParentSegment(String fn) {
		for (String part : fn.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates missing parent directories and the file, then writes the whole array, replacing any
	 * earlier contents. An IOException while writing or closing removes the token so the push can
	 * be retried.
	 */
	private void _Write2DownFile(byte[] hasData, String fileId) {
		FileOutputStream out = null;
		try {
			File creatFile = new File(fileId);

			LogUtils.e("createTempFile......." + hasData, "..."
					+ creatFile.getParentFile());

			if (!creatFile.getParentFile().exists()) {
				creatFile.getParentFile().mkdirs();
			}
			if (!creatFile.exists()) {
				creatFile.createNewFile();
			}

			out = new FileOutputStream(creatFile);
			out.write(hasData, 0, hasData.length);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			SPUtils.removeToken(context, pid, token);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					SPUtils.removeToken(context, pid, token);
				}
			}
		}
	}
}
