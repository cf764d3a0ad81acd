/*
 * Encodes a bitmap through decodeImage with 100, uploads it as a file named after the current
 * device id, and reports to the handler. A null result, a null status or a non-200 status sends
 * what 4. On success, the receipt r from the JSON is stored under the device id, the bytes are
 * cached, and what 3 is sent with the receipt as obj.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;

/**
 * 上传图片到云平台后台线程任务
 *
 */
public class UploadImageRunnable implements Runnable {

	private Bitmap rcbBitmap;
	private Context context;
	private Handler handler;

	public UploadImageRunnable(Context context, Bitmap rcbBitmap,
			Handler handler) {

		this.rcbBitmap = rcbBitmap;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {

		byte[] bmpBuffer = EventHandlingPoolUtils.newInstance().decodeImage(rcbBitmap, 100);
		Log.e("bmpBuffer ",""+bmpBuffer.length);
		// Example: device id "abc" gives the file name "img_abc".
		String fn="img_"+ BearApplication.deviceId;
		
		String[] result = HttpUtils.newInstance(context).uploadFile(BearApplication.deviceId, fn, "1", bmpBuffer);
		Message m = new Message();
		// The null checks come first so Integer.valueOf never sees a null status.
		if (result == null||result[0] == null||Integer.valueOf(result[0])!=200) {
			m.what = 4;
			if (handler != null)
				handler.sendMessage(m);
		} else {

			String r_returnedReceipt = null;
			try {
				JSONObject json = new JSONObject(result[1]);
				 // getString throws when r is absent, which leaves the receipt null; nothing is
				 // stored, but what 3 is still sent.
				 r_returnedReceipt = json.getString("r");
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(r_returnedReceipt != null){
			SPUtils.storeReceipt(context, BearApplication.deviceId, r_returnedReceipt);
			}
			
			
			EventHandlingPoolUtils.newInstance().cacheImage(BearApplication.deviceId, bmpBuffer);
			
			m.what = 3;
			m.obj = r_returnedReceipt;
			if (handler != null)
				handler.sendMessage(m);
		}
	}

}
