/*
 * Shows a top-of-screen overlay card with a title, time and message, in one of two styles: a
 * voice-record card with a play button, or a message card with a link that opens a map screen.
 * Callers construct it, which registers a close receiver, then call setWindowStyle to inflate the
 * view, then the SOS and listener setters, then showMessageWindow. Hiding plays a close animation
 * and removes the view 200 ms later; for the record style it also stops and releases the media
 * player. The animation drawable and the playing flag are static, so stopRecordAnim can reset the
 * play state from any instance.
 */
package com.zxing.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import java.io.File;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.db.TimeLineDBManager;

/**
 * 家长守护消息悬浮窗口
 */
public class MessageWindow {

	private final String TAG = "MessageWindow";

	/**
	 * Style values read by setUpView: STYLE_RECORD reveals the player icon, STYLE_MSG reveals the
	 * map link.
	 */
	public static final int STYLE_RECORD = 0;
	public static final int STYLE_MSG = 1;

	/**
	 * Broadcast sent each time playback starts from the player icon.
	 */
	public static final String REFRESH_OR_STOP_RECORD = "refresh_or_stop_record";
	/**
	 * Receiving this action hides this window and unregisters its receiver.
	 */
	public static final String WINDOW_CLOSE = "window_close";

	//是否有显示悬浮框
	private boolean isShown = false;

	//动画 播放录音图片
	private static AnimationDrawable adRecord;
	//是否正在播放录音
	private static boolean isRecordPlaying = false;

	/**
	 * Taken from AudioUtils in playRecord; in record style it is released and nulled on hide.
	 */
	private MediaPlayer mpRecord;

	private Context mContextApp = null;
	private Context mContext = null;
	private View mView = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams params;

	//窗口类型--录音/信息
	private int windowSytle;

	//窗口现实消息
	private TextView tvTitle;
	private TextView tvtime;
	private TextView tvMessage;

	private ImageView ivLabelSOS;
	//录音播放控件
	private ImageView ivPlayer;
	//查看地图控件
	private TextView tvLook;

	private View viewMessage;

	/**
	 * stopRecordAnim runs first because adRecord is static, so an animation left running by an
	 * earlier window is reset before this one builds its own. The receiver is registered here and
	 * stays registered until a matching broadcast arrives or the map link is clicked.
	 */
	public MessageWindow(Context context) {

		//停止录音播放
		stopRecordAnim();

		mContextApp = context.getApplicationContext();
		mContext = context;
		mWindowManager = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		// API 26 and later only accept TYPE_APPLICATION_OVERLAY for app overlays; older levels use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= 26) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 系统提示类型,重要
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// The card never takes key focus, so key and input-method events stay with the window
		// beneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					   | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;//不能抢占聚焦点
		params.format = PixelFormat.TRANSLUCENT;
		// Full width, content height, pinned to the top edge.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;// 顶部对齐
		register();

	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(WINDOW_CLOSE);
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Both actions close the card: the system close-dialogs broadcast and WINDOW_CLOSE.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			hidePopupWindow();
			unregister();

		}
	};

	//显示悬浮框
	public void showMessageWindow(String title, String time, String message) {
		// Adding a view that is already attached to the WindowManager throws, so a repeat call
		// while shown is ignored.
		if (isShown) {
			LogUtils.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		LogUtils.i(TAG, "showPopupWindow");

		// These views exist only after setWindowStyle has inflated the layout.
		tvTitle.setText(title);
		tvtime.setText(time);
		tvMessage.setText(message);

		mWindowManager.addView(mView, params);
		viewMessage.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
		viewMessage.startAnimation(anim);

		LogUtils.i(TAG, "add view");
	}

	//隐藏悬浮框
	public void hidePopupWindow() {
		LogUtils.i(TAG, "hide " + isShown + ", " + mView);

		if (isShown && null != mView) {
			LogUtils.i(TAG, "hidePopupWindow");

			// Record style owns the player. stop() runs only while playing, and a player in the
			// wrong state throws IllegalStateException, which is logged. release() runs whenever a
			// player exists.
			if (windowSytle == STYLE_RECORD) {
				//停止录音动画
				stopRecordAnim();

				//停止播放语音
				if (mpRecord != null) {
					if (isRecordPlaying) {
						try {
							mpRecord.stop();
						} catch (IllegalStateException e) {
							LogUtils.w("Window\u2014AudioPlay", "Can not stop this audio，because it has " + "been stopped.");
						}
						isRecordPlaying = false;
					}
					mpRecord.release();
					mpRecord = null;
				}
			}

			Animation anim = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
			viewMessage.startAnimation(anim);

			// Removal waits 200 ms so the close animation can play. isShown is cleared only
			// afterwards, so a show call in that gap returns early.
			viewMessage.postDelayed(new Runnable() {

				@Override
				public void run() {

					viewMessage.setVisibility(View.GONE);

					// Errors from removeView are ignored, for example when the view is already
					// detached.
					try {
						mWindowManager.removeView(mView);
					} catch (Exception e) {

					}
					isShown = false;

				}
			}, 200);
		}
	}

	//设置悬浮框布局
	private View setUpView() {
		LogUtils.i(TAG, "setUp view");
		LayoutInflater inflater = LayoutInflater.from(mContextApp);
		// Inflated with no parent because the root is added straight to the WindowManager.
		mView = inflater.inflate(R.layout.layout_message_window, null);
		viewMessage = mView.findViewById(R.id.message_window);
		TextView tv_close = (TextView) mView.findViewById(R.id.tv_close);
		tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		tvtime = (TextView) mView.findViewById(R.id.tv_time);
		tvMessage = (TextView) mView.findViewById(R.id.tv_message);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hidePopupWindow();

			}
		});
		// In record style, the player's AnimationDrawable goes into the static adRecord. It is
		// stopped and parked on frame index 2, the same idle frame that stopRecordAnim and the
		// pause branch select.
		if (windowSytle == STYLE_RECORD) {
			ivPlayer = (ImageView) mView.findViewById(R.id.iv_player);
			ivPlayer.setVisibility(View.VISIBLE);
			adRecord = (AnimationDrawable) ivPlayer.getDrawable();
			adRecord.stop();
			adRecord.selectDrawable(2);
		}
		// tvLook is assigned only in message style, so setLookClickListenner needs STYLE_MSG.
		if (windowSytle == STYLE_MSG) {
			tvLook = (TextView) mView.findViewById(R.id.tv_look);
			tvLook.setVisibility(View.VISIBLE);
		}

		setTouchEvent(mView);

		return mView;
	}

	//设置悬浮框触摸事件
	private void setTouchEvent(View view) {
		// Swipe-to-dismiss. The fields keep state across the events of a gesture: the press point
		// and the card bounds from DOWN, and the offset from MOVE.
		view.setOnTouchListener(new View.OnTouchListener() {
			private float viewX;
			private float rawX;
			private int left;
			private int top;
			private int right;
			private int bottom;
			private int listViewTemp;
			private int translateX;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						viewX = event.getX();
						//获取到的是整个布局，在整个屏幕中的坐标,即除去了状态栏等，状态栏以下布局的坐标
						left = viewMessage.getLeft();
						top = viewMessage.getTop();
						right = viewMessage.getRight();
						bottom = viewMessage.getBottom();

						break;
					case MotionEvent.ACTION_MOVE:
						float x = event.getX();
						rawX = x;
						// The offset is measured from the press point, and the card is laid out
						// shifted only horizontally.
						translateX = (int) (rawX - viewX);
						//layout后即为实际布局
						viewMessage.layout(left + translateX, top, right + translateX, bottom);

						break;
					case MotionEvent.ACTION_UP:
						// Dismiss threshold is three fifths of the card width, divided first: a
						// width of 1080 gives 1080/5=216, then 216*3=648 px. Only a rightward drag
						// that far hides the card; a leftward offset is negative and always snaps
						// back.
						listViewTemp = (right - left) / 5 * 3;
						if (translateX >= listViewTemp) {//移动距离大于规定的值，移除布局
							hidePopupWindow();
						} else if (translateX != 0) {
							float fromXDelta = left + translateX;
							//创建动画方式，左右移动的动画
							TranslateAnimation animation = new TranslateAnimation(fromXDelta, left, 0, 0);
							animation.setDuration(200); //设置状态的改变动画
							//开始动画
							viewMessage.startAnimation(animation);
							viewMessage.layout(left, top, right, bottom);
						}

						break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Each call inflates a new layout and replaces mView, so it must precede show, showSOS and the
	 * listener setters.
	 */
	public void setWindowStyle(int style) {
		windowSytle = style;
		mView = setUpView();
	}

	//显示 SOS图标
	public void showSOS() {
		ivLabelSOS = (ImageView) mView.findViewById(R.id.iv_label_sos);
		ivLabelSOS.setVisibility(View.VISIBLE);
	}

	//录音播放监听
	public void setRecordListenner(final String url, final String token, final ImageView iv) {

		// ivPlayer exists only in record style. The first click starts the animation and playback.
		// If the caller's marker iv is visible, it hides it and marks the record as downloaded for
		// the current device and token, then broadcasts REFRESH_OR_STOP_RECORD. A click while
		// playing stops the animation and the player instead.
		ivPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isRecordPlaying) {

					adRecord = (AnimationDrawable) ivPlayer.getDrawable();
					adRecord.start();
					playRecord(url);

					//刷新SOS列表，并且关闭新信息提示
					if (iv != null && iv.getVisibility() == View.VISIBLE) {
						iv.setVisibility(View.GONE);
						String devid = BearApplication.deviceId;
						TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(devid, token, true);
					}

					Intent intent = new Intent(REFRESH_OR_STOP_RECORD);
					mContextApp.sendBroadcast(intent);
				} else {
					adRecord.stop();
					adRecord.selectDrawable(2);
					try {
						mpRecord.stop();
					} catch (IllegalStateException e) {
						LogUtils.w("Window\u2014AudioPlay", "Can not stop this audio，because it has " + "been stopped.");
					}
					isRecordPlaying = false;
				}
			}
		});
	}

	//查看地图点击监听
	public void setLookClickListenner(final double lat, final double lng, final int range, final long timeStamp, final String title, final String msg, final int from) {
		// The click hides the card and unregisters the receiver. It starts the map screen after
		// 250 ms, which is longer than the 200 ms removal delay, and passes coordinates, radius,
		// time, title, message and source as extras.
		tvLook.setOnClickListener(new View.OnClickListener() {
			private Intent intent = null;

			@Override
			public void onClick(View view) {
				hidePopupWindow();
				unregister();
				intent = new Intent();
				intent.setClass(mContext, LogsSysMapsActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("radius", range);
				intent.putExtra("time", timeStamp);
				intent.putExtra("title", title);
				intent.putExtra("message", msg);
				intent.putExtra("from", from);
				tvLook.postDelayed(new Runnable() {

					@Override
					public void run() {
						mContext.startActivity(intent);

					}
				}, 250);
			}
		});
	}

	//播放录音
	private void playRecord(String url) {
		// Plays only when the file exists under the record path, and only then is isRecordPlaying
		// set. The completion listener on AudioUtils.mediaplayer() resets the animation and flag
		// when audio ends.
		AudioUtils audioUtils = AudioUtils.newIntance();
		if (new File(Config.getAppFilePath(Config.recordPath, url)).exists()) {
			audioUtils.playAudio(mContext, Config.getAppFilePath(Config.recordPath, url));
			isRecordPlaying = true;
		}
		mpRecord = AudioUtils.mediaplayer();
		mpRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				stopRecordAnim();
			}
		});
	}

	/**
	 * Runs on the UI thread of mContext as a MainActivity. The exception is ignored because
	 * unregisterReceiver throws when the receiver is no longer registered, which can happen after
	 * both the receiver and the map link have called this.
	 */
	private void unregister() {
		((MainActivity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (final Exception e) {

				}

			}
		});
	}

	//停止播放语音动画
	public static void stopRecordAnim() {
		// Acts only while the animation runs: it clears the playing flag and returns to idle frame
		// 2.
		if (adRecord != null && adRecord.isRunning()) {
			isRecordPlaying = false;
			adRecord.stop();
			adRecord.selectDrawable(2);
		}
	}
}
