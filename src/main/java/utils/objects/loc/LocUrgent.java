/*
 * Collects a burst of location fixes for one device into a shared JSONArray over a window of len
 * seconds counted from currentTime. While the window is open, or fewer than 4 entries exist, each
 * run goes through dealtheLoc, which appends a fix and posts handler_getMoreLoc. Once the window
 * has passed with at least 4 entries, run fetches one more fix, appends it, posts
 * handler_getMoreLoc6 and uploads the whole array to the remote monitor log. Failures are reported
 * as timeout or net only after the window has closed.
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
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

public class LocUrgent extends TimerTask implements LocInterface {

	private final String Tag = "LocUrgent";
	private Handler handler;
	private String deviceId;
	private String token;

	private Context context;
	private GeocodeSearch geocodeSearch;
	/**
	 * The array is passed in by the caller and grown in place by put, so appended replies are
	 * visible to anyone holding the same array.
	 */
	private JSONArray ulocJsonArray;
	private final long currentTime;
	private int len;
	private long mAbs;

	/**
	 * Set by run before dealtheLoc is called; dealtheLoc reads this value rather than recomputing
	 * the window.
	 */
	boolean outTime = false;

	public LocUrgent(Context context, String token, Handler handler,
			String deviceId, JSONArray ulocJsonArray,
			GeocodeSearch geocodeSearch, int len, long currentTime) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.deviceId = deviceId;
		this.ulocJsonArray = ulocJsonArray;
		this.geocodeSearch = geocodeSearch;
		this.len = len;
		this.currentTime = currentTime;
		// A non-positive len falls back to a 60 second window.
		if (len <= 0) {
			this.len = 60;
		}
	}

	@Override
	public void run() {
		// Example: len 60 gives a 60000 ms limit, so a run 61 seconds after currentTime sets
		// outTime; abs makes a currentTime in the future count the same way.
		mAbs = Math.abs(System.currentTimeMillis() - currentTime);
		if (mAbs > len * 1000) {
			outTime = true;
		} else {
			outTime = false;
		}

		// 未超时或数据不足时继续收集定位
		if (ulocJsonArray == null || ulocJsonArray.length() < 4 || !outTime) {
			LogUtils.e("LocUrgent-------------1---------------",
					"-----:" + ulocJsonArray.length());
			dealtheLoc();
			return;
		}

		LogUtils.e("LocUrgent-------------2---------------",
				"-----:" + ulocJsonArray.length());

		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
		Integer status = cssResult.getStatus();
		String jsonObject = cssResult.getResp();

		LogUtils.wtf("LocUrgent-1---------------------------status:" + status,
				"jsonObject:" + jsonObject);

		if (200 == status && !TextUtils.isEmpty(jsonObject)
				&& !jsonObject.equals("{}")) {
			LocBean locbean = null;
			try {

				JSONObject jsObj = new JSONObject(jsonObject);
				// put returns the same array, so this assignment keeps the caller's array; the
				// reply is appended before it is parsed.
				ulocJsonArray = ulocJsonArray.put(jsObj);
				locbean = parseJson2Loc(jsObj);
			} catch (JSONException e) {
				LogUtils.wtf("LocUrgent" + "----ulocJsonArray size = "
						+ ulocJsonArray.length(),
						"------------------------ e:" + e);
				e.printStackTrace();
			}

			if (locbean != null) {

				Message message = new Message();
				message.what = handler_getMoreLoc6;
				message.obj = locbean;
				handler.sendMessage(message);

				// The upload happens only on this final path, sending every collected reply under
				// the "urgent_loc" tag with the address of the last fix.
				StoreMonitorLog.getInstance(context)
						.storeLocationDataToRemoteMonitor(deviceId, token,
								locbean.timestamp, locbean.address,
								"urgent_loc", null, null, false, false,
								ulocJsonArray, "urgent_loc");
			}
			return;

		}

		LogUtils.wtf("LocUrgent----------------------------status:" + status,
				"jsonObject:" + jsonObject);
		// outTime is always true here, since earlier branches return otherwise: status -1 gives
		// timeout, and anything else, including an empty 200 body, gives net.
		if (status == -1 && outTime) {
			handler.sendEmptyMessage(timeout);
			return;
		}

		if (outTime) {
			handler.sendEmptyMessage(net);
			return;
		}

	}

	/**
	 * Appends a reply only after it parses. Inside the window, failures send nothing. After the
	 * window, which is reached here only with fewer than 4 entries, status -1 sends timeout and
	 * other failures send net.
	 */
	private void dealtheLoc() {
		LogUtils.wtf("LocUrgent", "dealtheLoc :" + ulocJsonArray.length());

		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
		Integer status = cssResult.getStatus();
		String jsonObject = cssResult.getResp();
		if (200 == status && !TextUtils.isEmpty(jsonObject)
				&& !jsonObject.equals("{}")) {
			try {

				JSONObject jsObj = new JSONObject(jsonObject);
				LocBean locbean = parseJson2Loc(jsObj);
				if (locbean != null) {

					ulocJsonArray = ulocJsonArray.put(jsObj);
					Message message = new Message();
					message.what = handler_getMoreLoc;
					message.obj = locbean;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else {
			if (status == -1 && outTime) {
				// timeout
				handler.sendEmptyMessage(timeout);
				return;
			}

			if (outTime) {
				handler.sendEmptyMessage(net);
				return;
			}
		}
	}

	/**
	 * Same mapping as the other location tasks: opt defaults for missing keys,
	 * GpsCorrect.transform only when from == 1, and a geocoded address replacing addr when one is
	 * found; it writes no monitor log.
	 */
	public LocBean parseJson2Loc(JSONObject jsonObject) {
		long timestamp = jsonObject.optInt("timestamp");
		int from = jsonObject.optInt("from");
		int range = jsonObject.optInt("range");
		double longitude = jsonObject.optDouble("longitude");
		double latitude = jsonObject.optDouble("latitude");
		String addr = jsonObject.optString("addr");
		int battery = jsonObject.optInt("battery");
		int net = jsonObject.optInt("net");
		LocBean locBean = new LocBean(timestamp, longitude, latitude, battery,
				addr, from, range, deviceId, net);
		String optString;
		try {
			LatLonPoint latLonPoint = null;
			if (from != 1) {
				latLonPoint = new LatLonPoint(latitude, longitude);
			} else {

				GpsCorrect ch = new GpsCorrect();
				double geaJsonObject[] = ch.transform(latitude, longitude);
				latLonPoint = new LatLonPoint(geaJsonObject[0],
						geaJsonObject[1]);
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
	 * 50 meter reverse geocode; on AMapException the error code is logged and null is returned.
	 */
	public String searchAdr(final GeocodeSearch geocodeSearch,
			LatLonPoint convertor) {
		String optString = null;
		// 第一个参数表示坐标点，第二参数表示范围多少米，第三个参数表示坐标类型
		RegeocodeQuery query = new RegeocodeQuery(convertor, 50, "autonavi");

		try {

			optString = geocodeSearch.getFromLocation(query)
					.getFormatAddress();

		} catch (AMapException e1) {

			LogUtils.wtf("urgent searchAdr ",
					"AMapException " + e1.getErrorCode());
			e1.printStackTrace();
			optString = null;
		}
		return optString;

	}

}
