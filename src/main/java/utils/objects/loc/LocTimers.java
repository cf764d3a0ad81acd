/*
 * Fetches a device's location without a token, builds a LocBean with a reverse-geocoded address
 * and posts it as getLoc10mins. An empty 200 reply or status -1 leads to one retry in tryAgain,
 * which reports otherError (with the device id as obj), timeout or net on failure. Unlike the
 * token-based task, parseJson2Loc here also reads the cmd field and writes nothing to the monitor
 * log.
 */
package utils.objects.loc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.API.CSSResult;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

public class LocTimers extends TimerTask implements LocInterface {

	private Handler handler;
	private String deviceId;

	private Context context;
	private GeocodeSearch geocodeSearch;

	public LocTimers(Context context, Handler handler, String deviceId, GeocodeSearch geocodeSearch) {
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
		this.geocodeSearch = geocodeSearch;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
		Integer status = cssResult.getStatus();
		String jsonObject = cssResult.getResp();
		// Only a non-empty body that is not "{}" and is longer than 3 characters is parsed; other
		// 200 bodies and status -1 go to tryAgain, and any other status sends net.
		if (status == 200) {
			if (!TextUtils.isEmpty(jsonObject) && !TextUtils.equals("{}", jsonObject) && jsonObject.length() > 3) {
				try {
					JSONObject jsObj = new JSONObject(jsonObject);
					LocBean locBean = parseJson2Loc(jsObj);
					if (locBean != null) {
						// The reply is parsed a second time and the second bean replaces the
						// first, so each reply triggers two geocode lookups.
						locBean = parseJson2Loc(jsObj);
						Message message = new Message();
						message.what = getLoc10mins;
						message.obj = locBean;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				tryAgain();
				// noAnswer
			}
		} else if (status == -1) {
			tryAgain();
		} else {
			handler.sendEmptyMessage(net);
		}

	}

	public LocBean parseJson2Loc(JSONObject jsonObject) {
		long timestamp = jsonObject.optInt("timestamp");
		int from = jsonObject.optInt("from");
		int range = jsonObject.optInt("range");
		double longitude = jsonObject.optDouble("longitude");
		double latitude = jsonObject.optDouble("latitude");
		String addr = jsonObject.optString("addr");
		int battery = jsonObject.optInt("battery");
		// cmd defaults to an empty string when absent; the other missing keys give 0, NaN or an
		// empty addr.
		String cmd = jsonObject.optString("cmd", "");
		int net = jsonObject.optInt("net");
		LocBean locBean = new LocBean(timestamp, longitude, latitude, battery, addr, from, range, deviceId, cmd, net);
		String optString;
		try {
			LatLonPoint latLonPoint = null;
			// Only from == 1 coordinates go through GpsCorrect.transform; a geocoded address
			// overrides addr, and any exception keeps the server address.
			if (from != 1) {
				latLonPoint = new LatLonPoint(latitude, longitude);
			} else {

				GpsCorrect ch = new GpsCorrect();
				double geaJsonObject[] = ch.transform(latitude, longitude);
				latLonPoint = new LatLonPoint(geaJsonObject[0], geaJsonObject[1]);
			}
			optString = searchAdr(geocodeSearch, latLonPoint);
			if (optString != null) {
				locBean.setAddress(optString);
				// 标志高德当得了词位置的解析
				locBean.setSearch(true);
			}
		} catch (Exception e) {
		}

		return locBean;
	}

	/**
	 * Single retry with no further attempts; the no-answer case puts deviceId in obj, while
	 * timeout and net are sent as empty messages.
	 */
	private void tryAgain() {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
		String jsonObject = cssResult.getResp();
		Integer status = cssResult.getStatus();
		if (status == 200) {
			if (!TextUtils.isEmpty(jsonObject) && !TextUtils.equals("{}", jsonObject) && jsonObject.length() > 3) {
				try {
					JSONObject jsObj = new JSONObject(jsonObject);
					LocBean locBean = parseJson2Loc(jsObj);
					if (locBean != null) {
						locBean = parseJson2Loc(jsObj);
						Message message = new Message();
						message.what = getLoc10mins;
						message.obj = locBean;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				Message message = new Message();
				message.what = otherError;
				message.obj = deviceId;
				handler.sendMessage(message);
				// noAnswer
			}
		} else if (status == -1) {
			// timeout
			handler.sendEmptyMessage(timeout);
		} else {

			handler.sendEmptyMessage(net);
		}

	}

	/**
	 * Reverse-geocodes within a 50 meter radius; AMapException gives null, and other exceptions
	 * propagate to the catch in parseJson2Loc.
	 */
	public String searchAdr(final GeocodeSearch geocodeSearch, LatLonPoint convertor) {
		String optString = null;
		RegeocodeQuery query = new RegeocodeQuery(convertor, 50, "autonavi");// 第一个参数表示坐标点，第二参数表示范围多少米，第三个参数表示坐标类型。
		try {
			optString = geocodeSearch.getFromLocation(query).getFormatAddress();

		} catch (AMapException e1) {

			e1.printStackTrace();
			optString = null;

		}
		return optString;

	}
}
