/*
 * Requests a device's QR code on the calling thread and passes the status and the "qr" string to
 * an optional listener.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadQRCodeRunnable implements Runnable {

	private Context context;
	private onGetDownLoadQRCode code;
	private String deviceid;

	public DownloadQRCodeRunnable(Context context, String deviceId) {
		super();
		this.context = context;
		this.deviceid=deviceId;
	}

	@Override
	public void run() {

		String result=null;
		// Stays 0 when no result comes back. The result stays null unless the status is 200 and
		// the body is valid JSON, and it is empty if "qr" is missing.
		int status=0;
		CSSResult<Integer, String> qr_view = HttpUtils.newInstance(context).qr_view(deviceid);
		if (qr_view!=null) {
			status=qr_view.getStatus();
			if(qr_view.getStatus()== 200) {
				try {
					JSONObject json=new JSONObject(qr_view.getResp());
					result=json.optString("qr");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if(code!=null){
			code.getDownLoadQRCode(status,result);
		}

	}


	public void setOnGetDownLoadQRCode(onGetDownLoadQRCode code){
		this.code=code;
	}
	public interface onGetDownLoadQRCode{
		void getDownLoadQRCode(int status,String result);
	}
}
