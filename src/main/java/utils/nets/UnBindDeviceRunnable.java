/*
 * Runnable that asks the server to remove a device relation and reports the result. When isBind is
 * false it calls unbindNunfollowDevice, otherwise unbindDevice, and a null or empty devID skips
 * the request. Either branch sends the handler a message with what 7, arg1 1 for the first branch
 * or 0 for the second, and a bundle holding the status and devID.
 */
package utils.nets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;

/**
 * 该后台线程的任务是解除与设备的绑定或关注关系
 *
 */
public class UnBindDeviceRunnable implements Runnable {

	private Context context;

	private Handler mHandler;

	private boolean isBind;

	private String devID;

	public UnBindDeviceRunnable(Context context, boolean isBind, String devID,
			Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		this.devID = devID;
		this.isBind = isBind;

	}

	@Override
	public void run() {
		if (!isBind) {//关注
			// Reported as-is when devID is null or empty, because no request is made in that case.
			int unbindnFollowStatus = 402;
			if(devID!=null&&!"".equals(devID))
			unbindnFollowStatus = HttpUtils.newInstance(context)
					.unbindNunfollowDevice(devID);
			LogUtils.e("--取消关注-- ", unbindnFollowStatus+"，当前ID "+BearApplication.deviceId+", device_id: "+devID);
			if (mHandler != null) {
				Message m = new Message();
				m.what = 7;
				m.arg1 = 1;
				Bundle b = new Bundle();
				b.putInt("unbindDevice", unbindnFollowStatus);
				b.putString("unbindDevId", devID);
				m.setData(b);
				mHandler.sendMessage(m);
			}
		} else {//绑定
			int unbindStatus = 402;
			// The same empty-ID rule applies here, with 402 reported when no request is made.
			if(devID!=null&&!"".equals(devID))
			unbindStatus = HttpUtils.newInstance(context).unbindDevice(devID);
			LogUtils.e("--解除绑定-- ", unbindStatus+"，当前ID "+BearApplication.deviceId+", device_id: "+devID);
			if (mHandler != null) {
				Message m = new Message();
				m.what = 7;
				m.arg1 = 0;
				Bundle b = new Bundle();
				b.putInt("unbindDevice", unbindStatus);
				b.putString("unbindDevId", devID);
				m.setData(b);
				mHandler.sendMessage(m);
			}
		}
	}

}
