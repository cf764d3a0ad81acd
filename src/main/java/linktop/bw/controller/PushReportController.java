/*
 * Applies a status report to a sent message. setRepord supplies the context and push content, then
 * run updates the message status in the timeline database. If the update finds a user-sent message
 * and the app is in the foreground, it broadcasts the feedback text. If the update finds none, it
 * shows SleepSetSucc for the device and token.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import com.zendatro.jdkids.R;

import linktop.bw.uis.SleepSetSucc;

import utils.common.LogUtils;
import utils.db.TimeLineDBManager;
import utils.objects.PushMsgContent;

public class PushReportController extends PushController implements Runnable {
	private Context context;
	private PushMsgContent pushMsgContent;
	public static final String ACTION_MEG_FEEDBACK = "action_msg_feedback";

	public PushReportController() {
		super();
	}

	/**
	 * Must be called before run, which reads both fields.
	 */
	public void setRepord(Context context, PushMsgContent pushMsgContent) {
		this.context = context;
		this.pushMsgContent = pushMsgContent;
	}

	@Override
	public void run() {

		String id = pushMsgContent.getId();
		String token = pushMsgContent.getTk();
		String status = pushMsgContent.getStatus();
		LogUtils.wtf(
				"PushReportController:",
				"token:cmd = " + token + ":" + pushMsgContent.toString());
		// The return value picks the branch: true broadcasts feedback, false shows SleepSetSucc.
		boolean isUserSendMessage = TimeLineDBManager.getInstance(context)
				.updateStatus(id, token, status,context);
		if (isUserSendMessage) {
			if(isRunningForeground(context)){//前台运行时
				Intent intent = new Intent();
				intent.setAction(ACTION_MEG_FEEDBACK);
				intent.putExtra("pid", id);
				intent.putExtra("smsToken", token);
				// Statuses "0" and "1" are replaced by localized text; any other value is sent as
				// it came.
				if ("0".equals(status)) {
					status = context.getString(R.string.had_read);
				}
				if ("1".equals(status)) {
					status = context.getString(R.string.had_reached);
				}
				intent.putExtra("feedback", status);
				LogUtils.wtf("PushReportController", "isUserSendMessage:"
						+ isUserSendMessage + " pid:" + id + " token:" + token
						+ "status:" + status);
				context.sendBroadcast(intent);
			}
		} else {// 熄屏成功标识 中的数据
			SleepSetSucc.newInstance().show(context, id, token);
		}
	}

}
