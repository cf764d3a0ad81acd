/*
 * Loads one day of location history for the current device and reports the outcome to a Handler.
 * getDataFrom picks the source: today always comes from the server, a past date flagged in
 * table_store comes from the local database, and any other past date is downloaded. Both loaders
 * convert source-1 points for the map, then append each point to the shared latLngs list and to
 * map, which groups reports at the same coordinate in first-seen order. Downloaded points are
 * saved with raw coordinates, and a downloaded past day is then flagged as stored.
 */
package utils.map;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.amap.api.maps.model.LatLng;
import com.zendatro.API.CSSResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.HistoryStoreFlag;
import utils.db.LocationHistory;
import utils.db.SQLiteDBHelper;
import utils.nets.HttpUtils;

/**
 * from=1 是 GPS 数据，需要坐标转换
 */
public class GetData {
	/**
	 * Maps each coordinate to every report at that spot. Nothing here empties it or latLngs after
	 * construction, so a second load on the same instance adds to the first.
	 */
	private LinkedHashMap<LatLng, ArrayList<GetDataBean>> map;
	private String date;
	private Context context;
	private GpsCorrect gpsChange;
	private ArrayList<LatLng> latLngs = new ArrayList<>();
	private String today;

	public GetData(String date, Context context) {
		this.date = date;
		this.context = context;
		if (gpsChange == null)
			gpsChange = new GpsCorrect();
		if (map == null)
			map = new LinkedHashMap<>();
		else
			map.clear();
		// today is compared with date by plain string equality, so date must use the format
		// convertToHistory produces.
		today = ConvertUtil.convertToHistory(System.currentTimeMillis());
	}

	/**
	 * Runs synchronously and ends by sending one flag to mHandler: 54, 55 or 56 when today, a
	 * stored past day or a downloaded past day gave points; -51 for a stored day with none; -52
	 * for a download with none. m_DownLoad may send its own message first, so the handler can
	 * receive two or more messages.
	 */
	public GetDataReturnBean getDataFrom(Handler mHandler) {
		GetDataReturnBean returnBean = null;
		int flag = -52;// 下载数据
		if (today != null && today.equals(date)) {
			returnBean = m_DownLoad(date, true, mHandler);
			if (returnBean != null && returnBean.getLatLngs().size() != 0)
				flag = 54;
		} else {
			LogUtils.wtf("getDataFrom", "1");
			boolean isSave = isSaveTheDate(date);
			if (isSave) {
				returnBean = m_SearchDB(date);
				if (returnBean == null || returnBean.getLatLngs().size() == 0)
					flag = -51;
				else
					flag = 55;

			} else {
				returnBean = m_DownLoad(date, isSave, mHandler);
				if (returnBean == null || returnBean.getLatLngs().size() == 0)
					flag = -52;
				else
					flag = 56;
			}
		}
		mHandler.sendEmptyMessage(flag);
		return returnBean;
	}

	/**
	 * Fetches 00:00:00 to 23:59:59 of the date. Returns null only on status 200 with an empty body
	 * or "[]". Any other status sends -1 and returns the shared fields as they stand.
	 */
	private GetDataReturnBean m_DownLoad(String date, boolean isSave, Handler mHandler) {// 下载
		JSONArray jsonArray = null;
		int count = 0;
		// 下载
		double latitude;
		double longitude;
		double mapLatitude;
		double mapLongitude;
		int signal;
		int end;
		int range;
		String address;
		double[] latLonArr;
		LatLng latLong;
		LocationHistory hisGps = null;
		final String deviceID = BearApplication.deviceId;
		final String sTime = date + "T" + "00:00:00";
		final String eTime = date + "T" + "23:59:59";
		CSSResult<Integer, String> gpsHistory;
		gpsHistory = HttpUtils.newInstance(context).getGPSHistory(deviceID, sTime, eTime, true);
		final int request_code = gpsHistory.getStatus();
		final String data = gpsHistory.getResp();
		switch (request_code) {
			case 200:
				// An empty past day is marked as stored, so later requests for that day read the
				// local database instead of asking the server. Today may still get points.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					if (!today.equals(date)) {
						HistoryStoreFlag histotyStoreDate = new HistoryStoreFlag(context);
						histotyStoreDate.setIstore(1);
						histotyStoreDate.setDeviceID(BearApplication.deviceId);
						histotyStoreDate.setDate(this.date);
						histotyStoreDate.insert();
					}
					mHandler.sendEmptyMessage(-53);// 服务器没有数据
					return null;
				} else {
					try {
						// A malformed element stops the loop through the outer catch. Points
						// parsed before it stay in the result, and a past day is still flagged
						// below.
						jsonArray = new JSONArray(data);
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject obj = jsonArray.getJSONObject(index);
							signal = obj.getInt("from");
							range = obj.getInt("range");
							end = obj.getInt("timestamp");
							address = obj.optString("addr");
							longitude = obj.getDouble("longitude");
							latitude = obj.getDouble("latitude");
							// 数据库里存原始坐标，转换后的坐标只用于地图显示
							mapLatitude = latitude;
							mapLongitude = longitude;
							if (signal == 1) {// gps 定位需要坐标转换
								latLonArr = gpsChange.transform(latitude, longitude);
								mapLatitude = latLonArr[0];
								mapLongitude = latLonArr[1];
							}
							latLong = new LatLng(mapLatitude, mapLongitude);
							latLngs.add(latLong);
							// Sequence numbers start at 1 and follow server order, e.g. the third
							// element gets 3.
							count = index + 1;
							GetDataBean getDataBean = new GetDataBean(end + "", signal, range, address, count);
							// Reports whose converted coordinates are equal share one list and
							// form one map entry.
							if (map.containsKey(latLong)) {
								ArrayList<GetDataBean> orDefault = map.get(latLong);
								orDefault.add(getDataBean);
								map.put(latLong, orDefault);
							} else {
								ArrayList<GetDataBean> orDefault = new ArrayList<GetDataBean>();
								orDefault.add(getDataBean);
								map.put(latLong, orDefault);
							}
							// A failed insert sends -3 for that point but does not stop the loop,
							// so the point still reaches the map.
							try {
								hisGps = new LocationHistory.Builder(context, BearApplication.deviceId)
										.address(address).latitude(latitude).longitude(longitude)
										.signal(signal).end(end).range(range).build();
								hisGps.insert();
							} catch (Exception e) {
								mHandler.sendEmptyMessage(-3);
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!today.equals(date)) {// 下载了历史数据,当同步的历史数据不是当天的数据时，就把同步的历史时间存到数据库
						HistoryStoreFlag histotyStoreDate = new HistoryStoreFlag(context);
						histotyStoreDate.setIstore(1);
						histotyStoreDate.setDeviceID(BearApplication.deviceId);
						histotyStoreDate.setDate(date);
						if (isSave) {
							histotyStoreDate.update(" storeDate = ? ", new String[] { date });
						} else {
							histotyStoreDate.insert();
						}
					}
				}
				break;
			case -1:
			default:
				mHandler.sendEmptyMessage(-1);
				break;
		}
		return new GetDataReturnBean(latLngs, map);
	}

	/**
	 * Reads stored points whose end lies strictly inside the day, newest first, so here sequence
	 * number 1 is the latest report. Timestamp.valueOf needs date as yyyy-mm-dd and reads it in
	 * the default time zone; dividing by 1000 gives seconds for the end column. Returns null when
	 * there is no cursor or no row.
	 */
	private GetDataReturnBean m_SearchDB(String date) {
		int count = 0;
		final long st_48 = Timestamp.valueOf(date + " 00:00:00").getTime() / 1000L;
		final long ed_48 = Timestamp.valueOf(date + " 23:59:59").getTime() / 1000L;
		String sql = "select * from loc_his_table  where end > " + st_48 + "   and  end < " + ed_48
			+ "  and did = ? order by end desc";

		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(sql,
				new String[] { BearApplication.deviceId });
		if (cursor == null)
			return null;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		double latitude;
		double longitude;
		int signal;
		int start;
		int end;
		int range;
		String address;

		double[] latLonArr;
		LatLng latLong;
		for (boolean hasRow = true; hasRow; hasRow = cursor.moveToNext()) {
			count += 1;
			longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			start = cursor.getInt(cursor.getColumnIndexOrThrow("start"));
			end = cursor.getInt(cursor.getColumnIndexOrThrow("end"));
			signal = cursor.getInt(cursor.getColumnIndexOrThrow("signal"));
			address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
			range = cursor.getInt(cursor.getColumnIndexOrThrow("range"));
			if (signal == 1) {// gps 定位需要坐标转换
				latLonArr = gpsChange.transform(latitude, longitude);
				latitude = latLonArr[0];
				longitude = latLonArr[1];
			}
			latLong = new LatLng(latitude, longitude);
			latLngs.add(latLong);
			String sTime;
			// Builds the time string GetDataBean.toString reads: "startTend" when both are set,
			// else the nonzero one alone, else "0". Example: start 0 and end 500 give "500"; start
			// 300 and end 500 give "300T500".
			if (start == 0 || end == 0) {
				sTime = "";
				sTime += (start != 0 & end == 0) ? start : (end != 0 ? end : 0);
			} else {
				sTime = start + "T" + end;
			}
			GetDataBean genDatBean = new GetDataBean(sTime, signal, range, address, count);
			if (map.containsKey(latLong)) {
				ArrayList<GetDataBean> orDefault = map.get(latLong);
				orDefault.add(genDatBean);
				map.put(latLong, orDefault);
			} else {
				ArrayList<GetDataBean> orDefault = new ArrayList<GetDataBean>();
				orDefault.add(genDatBean);
				map.put(latLong, orDefault);
			}
		}
		cursor.close();
		return new GetDataReturnBean(latLngs, map);
	}

	/**
	 * Only the first matching row is read, and only an istore of 1 counts as stored.
	 */
	private boolean isSaveTheDate(String date) {// 判断 这天是不是已经 存过了
		String sql = "select * from table_store  where storeDate = ?   and    did = ?";
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(sql,
				new String[] { date, BearApplication.deviceId });
		int isSave = 0;
		boolean hasSave = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isSave = cursor.getInt(cursor.getColumnIndex("istore"));
				if (1 == isSave) {
					hasSave = true;
				}
			}
			if (cursor != null)
				cursor.close();
		}
		return hasSave;
	}
}
