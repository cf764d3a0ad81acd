/*
 * Turns a payment push into a stored message and a system notification. run builds a title from
 * the child name looked up for the push id, and stores a PushMessage with that title, the
 * description and the current time. It then marks unread dynamic messages in shared preferences
 * and shows a notification that opens MainActivity. The push callback is saved only when the
 * message row was stored.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;

import utils.common.LogUtils;
import utils.common.NotificationUtil;
import utils.common.SPUtils;
import utils.objects.PushMessage;
import utils.objects.PushMsgContent;

/**
 * 支付推送
 */
public class PushPayMsgCotroller extends PushController implements Runnable {
	private final Context context;
	private final PushMsgContent pushMsgContent;
	private String pushCallback;
	private String id;

	public PushPayMsgCotroller(Context context, PushMsgContent pushMsgContent) {
		this.context = context;
		this.pushMsgContent = pushMsgContent;
		pushCallback = pushMsgContent.getCb();
		id = pushMsgContent.getId();
	}

	@Override
	public void run() {
		// Appending "" turns a null description into the text "null" rather than passing null on.
		String description = pushMsgContent.getDes() + "";
		LogUtils.wtf("==", "des = " + description);
		String kname = BearApplication.getInstance().getNameOfkid(context, id);
		// For a looked-up name N and id 42 the title is "N(42)".
		String title = kname + "(" + id + ")";
		// The message time is stored in seconds, not milliseconds.
		long time = System.currentTimeMillis() / 1000;
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.putExtra("pid", id);
		intent.setAction("goto_PackAty");
		intent.putExtra("notify", true);
		intent.putExtra("isForeground",
				isRunningForeground(context));

		PushMessage.Builder builder = new PushMessage.Builder(context, id);
		builder.title(title);
		builder.message(description);
		builder.dateTime(time);
		PushMessage pushMessage = builder.build();
		long row = pushMessage.insert();
		// 标记有未读的动态消息
		SPUtils.put(BearApplication.getInstance(),
				BearApplication.deviceId, "key_has_unread_dynamic_msg", true);
		// A row of -1 counts as a failed insert; the notification still shows, but the callback is
		// not saved.
		if (row != -1) {
			NotificationUtil.show(context, title, description, intent);
			SPUtils.putPushCB(context, pushCallback);
		} else {
			LogUtils.e("---PushPayMsgCotroller", "支付推送  fail insert");
			NotificationUtil.show(context, title, description, intent);
		}
	}

}
