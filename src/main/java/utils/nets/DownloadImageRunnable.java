/*
 * Loads a device's head image for display. It first reads the image cached on disk for the device
 * id, then downloads a fresh copy through HttpUtils when a receipt has been set. A downloaded
 * image is decoded to fit within 100 by 100 pixels and posted to the handler. Otherwise the cached
 * image is posted instead, or null if no file exists. Both cases send a message with what set to 6
 * and a Bundle holding "image" and "deviceId".
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import linktop.bw.activity.BearApplication;

import utils.common.Config;
import utils.common.LogUtils;

/**
 * 下载设备头像任务
 */
public class DownloadImageRunnable implements Runnable {

	private Context context;
	private Handler handler;
	private boolean running = false;
	private String receipt;
	private String deviceId;
	
	

	public DownloadImageRunnable(Context context, Handler handler,
			String deviceId) {
		super();
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {



		LogUtils.e("DownloadImageRunnable  ", "running ");
		// A second run on this instance while the first is still in progress returns at once and
		// posts nothing.
		if(running) {
			return;
		}
		
		running = true;
		
		File imgFile = new File(Config.getAppFilePath(Config.imagePath ,deviceId));
		Bitmap defaultImg = null;
		FileInputStream fis = null;
		//1、用户上次缓存或者默认头像
		if(imgFile.exists()) {
			try {
				fis = new FileInputStream(imgFile);
				defaultImg = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		//2、从CSS下载头像图片
		String imgId = "img_" + deviceId;
		byte[] imgContent = null;
		LogUtils.e("---DownImageRun", "deviceId: " + deviceId + ", receipt: " + receipt + ", fileName: " + imgId);
		// Without a receipt from setReceipt, no request is made and the cached image is posted.
		if(receipt!=null&&!receipt.equals("")) {
			imgContent = HttpUtils.newInstance(context).downloadFile(deviceId, receipt, imgId, "1");
		}
		
		
		//3、成功返回头像。失败返回默认头像
		if(imgContent != null) {
			// Marks this device's image as fetched in the application-wide map before the message
			// is sent.
			BearApplication.getInstance().headImgDownloadFlag.put(deviceId, true);
			
			if(handler != null) {
				LogUtils.e("---DownImageRun", "---downloadFile: " + Arrays.toString(imgContent));
				Bitmap bitmap = EventHandlingPoolUtils.newInstance().parseByteArray(imgContent);
				Bundle  bundle = new Bundle();
				bundle.putParcelable("image", bitmap);
				bundle.putString("deviceId", deviceId);
				
				Message  message = new Message();
				message.what = 6;
				message.setData(bundle);
				
				handler.sendMessage(message);	
			}
			
		}else{
			if(handler != null) {
				LogUtils.e("---DownImageRun", "---downloadFile==null " + defaultImg);
				Bundle  bundle = new Bundle();
				bundle.putParcelable("image", defaultImg);
				bundle.putString("deviceId", deviceId);
				
				Message  message = new Message();
				message.what = 6;
				message.setData(bundle);
				
				handler.sendMessage(message);	
			}
		}
		
		running = false;
		}


		/**
		 * Must be called before run for a download to happen; a null or empty receipt skips it.
		 */
		public void setReceipt(String receipt) {
			this.receipt = receipt;
	}
}
