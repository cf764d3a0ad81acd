/*
 * Fetches a device's location once over HTTP with a token, turns the JSON reply into a LocBean
 * with a reverse-geocoded address, and posts it to the Handler as handler_getOnceLoc. run makes
 * the first request. An empty reply or status -1 triggers exactly one more request in tryAgain,
 * whose failures are reported as otherError, timeout or net. parseJson2Loc also uploads the raw
 * reply to the remote monitor log, and the network and geocode calls are made directly inside run.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

public class LocNormal extends TimerTask implements LocInterface {

	private Handler handler;
	private String deviceId;
	private String token;

	private Context context;
	private GeocodeSearch geocodeSearch;

	public LocNormal(Context context, String token, Handler handler, String deviceId,
					 GeocodeSearch geocodeSearch) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.deviceId = deviceId;
		this.geocodeSearch = geocodeSearch;
	}

	@Override
	public void run() {


		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, token, true);
		String jsonObject = cssResult.getResp();
		Integer status = cssResult.getStatus();
		if (status == 200) {
			// A 200 reply counts as data only when it is non-empty, not "{}" and longer than 3
			// characters; a JSON parse error is printed and no message is sent.
			if (!TextUtils.isEmpty(jsonObject) && !TextUtils.equals("{}", jsonObject) && jsonObject.length() > 3) {
				try {
					LocBean locbean = parseJson2Loc(new JSONObject(jsonObject));
					if (locbean != null) {

						Message message = new Message();
						message.what = handler_getOnceLoc;
						message.obj = locbean;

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
			// Status -1 is retried once; any other non-200 status, for example 500, is reported
			// straight away as net.
			tryAgain();
		} else {
			handler.sendEmptyMessage(net);
			// net = -1;
		}

	}

	/**
	 * Repeats the request once with no further retry: an unusable 200 body sends otherError (-12),
	 * status -1 sends timeout (-13), and any other status sends net (-1).
	 */
	private void tryAgain() {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, token, true);
		String jsonObject = cssResult.getResp();
		Integer status = cssResult.getStatus();

		if (status == 200) {
			if (!TextUtils.isEmpty(jsonObject) && !TextUtils.equals("{}", jsonObject) && jsonObject.length() > 3) {
				try {
					LocBean locbean = parseJson2Loc(new JSONObject(jsonObject));
					if (locbean != null) {

						Message message = new Message();
						message.what = handler_getOnceLoc;
						message.obj = locbean;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(otherError);
				// noAnswer
			}
		} else if (status == -1) {
			//timeout
			handler.sendEmptyMessage(timeout);
		} else {

			handler.sendEmptyMessage(net);
		}
	}

	public LocBean parseJson2Loc(JSONObject jsonObject) {
		// Missing keys fall back to the opt defaults: 0 for ints, NaN for doubles and an empty
		// string for addr.
		long timestamp = jsonObject.optInt("timestamp");
		int from = jsonObject.optInt("from");
		int range = jsonObject.optInt("range");
		double longitude = jsonObject.optDouble("longitude");
		double latitude = jsonObject.optDouble("latitude");
		String addr = jsonObject.optString("addr");
		int battery = jsonObject.optInt("battery");
		int net = jsonObject.optInt("net");
		LocBean locBean = new LocBean(timestamp, longitude, latitude, battery, addr, from, range, deviceId, net);
		String optString;
		try {
			LatLonPoint latLonPoint = null;
			// Only from == 1 coordinates pass through GpsCorrect.transform before geocoding; other
			// sources are queried as given.
			if (from != 1) {
				latLonPoint = new LatLonPoint(latitude, longitude);
			} else {

				GpsCorrect ch = new GpsCorrect();
				double geaJsonObject[] = ch.transform(latitude, longitude);
				latLonPoint = new LatLonPoint(geaJsonObject[0], geaJsonObject[1]);

			}
			optString = searchAdr(geocodeSearch, latLonPoint);
			if (optString != null) {
				// addr is updated as well, so the monitor log records the geocoded address; any
				// exception leaves the server address in place.
				addr = optString;
				locBean.setAddress(optString);
				// 标志高德当得了词位置的解析
				locBean.setSearch(true);
			}
		} catch (Exception e) {
		}

		// 记录到远程监控日志
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray().put(0, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on every parse, whether or not geocoding succeeded, with the reply wrapped as a
		// one-element array under the "normal_loc" tag.
		StoreMonitorLog.getInstance(context)
				.storeLocationDataToRemoteMonitor(deviceId,
						token, timestamp, addr, "normal_loc", null, null, false, false,
						jsonArray, "normal_loc");
		return locBean;
	}

	/**
	 * Looks up the address within 50 meters of the point; an AMapException yields null, while
	 * other exceptions reach the caller's catch.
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
