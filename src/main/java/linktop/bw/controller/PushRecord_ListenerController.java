/*
 * Handles two push operations for a listening record, chosen by the operation name. A record_loc
 * push fetches the device's current location and caches it in the application under the push
 * token, and a later record push with the same token reads that cache. A record push reuses an
 * audio file already on disk when the token and its stored row are known; otherwise it downloads
 * the file, inserts or updates the timeline row and writes the file under the audio path. When a
 * location is found, it stores a monitor-log entry and notifies CmdWatcherFirst and
 * CmdWatcherFirstSms with the location and file path. badEnd reports failure to the same two
 * watchers.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

public class PushRecord_ListenerController extends PushController implements
		Runnable {
	private final Context context;
	private final PushMsgContent pushMsgContent;
	private String mCmd;
	private String pid;
	private String token;
	/**
	 * processRecordLoc() returns nothing, so it places its results in reBean and reJsonArray;
	 * callers read them right after the call, and reBean is null after a parse failure.
	 */
	private LocBean reBean;
	private JSONArray reJsonArray;
	/**
	 * Passed to searchAdr in processRecordLoc(JSONArray) to look up an address for the point.
	 */
	private GeocodeSearch geocodeSearch;

	public PushRecord_ListenerController(Context context,
			PushMsgContent pushMsgContent, GeocodeSearch geocodeSearch) {
		this.context = context;
		this.pushMsgContent = pushMsgContent;
		mCmd = pushMsgContent.getOperation();
		pid = pushMsgContent.getId();
		token = pushMsgContent.getTk();
		this.geocodeSearch = geocodeSearch;
	}

	@Override
	public void run() {
		// Any operation other than record_loc and record falls through and does nothing.
		if (mCmd.equals("record_loc")) {
			// 插入点到Map队列中.
			// 等到record时, 再加入对应item
			CSSResult<Integer, String> loc_CSS_OBG = HttpUtils
					.newInstance(context).getGPSLoc(pid, true);
			// 获取 tcp 请求getGPSloc的 resp中的状态码
			Integer status = loc_CSS_OBG.getStatus();
			// 获取 tcp 请求getGPSloc的位置信息等
			String resp = loc_CSS_OBG.getResp();
			// Nothing is cached on failure; the record branch handles a missing cache by
			// requesting the location itself.
			if (200 != status) {
				return;
			}

			if (null == resp) {
				return;
			}

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(resp);
				// The cached value is an array holding the response object, the shape
				// processRecordLoc(JSONArray) reads through getJSONObject(0).
				JSONArray jsonArray = new JSONArray();
				if (jsonArray.length() == 0) {
					jsonArray.put(jsonObject);
				} else {
					jsonArray.put(0, jsonObject);
				}
				// 将请求解析后的信息放入 list队列中
				BearApplication.getInstance().insertMap(token, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (mCmd.equals("record")) {

			// CmdWatcherSecond is told about the token before any lookup or download, whichever
			// path follows.
			CmdWatcherSecond.Instance().notifyWatched(token);
			// b is true when this token was saved before for the device. It decides whether a
			// local copy may be reused and, after a download, whether the timeline row is inserted
			// or updated.
			boolean b = SPUtils.getToken(context, pid, token);
			PushMsgBRObject pushMsgBRObject = null;
			boolean isExitFile = false;
			boolean isGoon = false;// 是否需要向服务端请求并下载录音
			if (b) {
				// searchFn gives the stored row for this token, or null, in which case the file is
				// downloaded.
				pushMsgBRObject = TimeLineDBManager.getInstance(context)
						.searchFn(pid, token, context);
				if (pushMsgBRObject != null) {
					String fileIdSearch = Config.getAppFilePath(
							Config.audioPath, pushMsgBRObject.getFn());
					isExitFile = new File(fileIdSearch).exists();

					// Reuse path: the audio is already on disk, so a new bean is built from the
					// stored values and no request for the file is made.
					if (isExitFile) {
						// 存入数据库
						TimeLineBean newBean = new TimeLineBean();
						newBean.setCmd(mCmd);
						newBean.setBy(pushMsgBRObject.getBy());
						newBean.setToken(token);
						newBean.setFn(pushMsgBRObject.getFn());
						newBean.setRef(pushMsgBRObject.getRef());
						newBean.setLen(pushMsgBRObject.getLen());
						newBean.setTs(pushMsgBRObject.getTs());
						newBean.setSendFailer(false);

						{
							// Location from the cache filled by a record_loc push with this token.
							JSONArray locBktoken = BearApplication.getInstance()
									.getlocBytk(token);
							LocBean bean = processRecordLoc(locBktoken);

							String fn_filePath = Config.getAppFilePath(
									Config.audioPath, pushMsgBRObject.getFn());
							// With a cached location, the log entry gets the device id and the
							// cached array. Otherwise a fresh location is requested and, if it
							// parses, stored with reJsonArray. If neither gives a location, no log
							// entry is stored and the watchers are not told here.
							if (bean != null) {
								StoreMonitorLog
										.getInstance(context)
										.storeLocationDataToRemoteMonitor(
												pid,
												token,
												bean.getTimestamp(),
												bean.getAddress(),
												"record_manifest",
												pushMsgBRObject.getFn(),
												pushMsgBRObject.getRef(),
												false,
												false, locBktoken,
												pushMsgContent.getOperation());

								CmdWatcherFirst.Instance().notifyWatched(
										bean.getToken(), bean, fn_filePath,
										true);
								CmdWatcherFirstSms.Instance().notifyWatched(
										bean.getToken(), bean, fn_filePath,
										true);
							} else {
								processRecordLoc();
								if (null != reBean) {
									StoreMonitorLog
											.getInstance(context)
											.storeLocationDataToRemoteMonitor(
													null,
													token,
													reBean.getTimestamp(),
													reBean.getAddress(),
													"record_manifest",
													pushMsgBRObject.getFn(),
													pushMsgBRObject.getRef(),
													false,
													false, reJsonArray,
													pushMsgContent
															.getOperation());
									CmdWatcherFirst.Instance().notifyWatched(
											reBean.getToken(), reBean,
											fn_filePath, true);
									CmdWatcherFirstSms.Instance()
											.notifyWatched(reBean.getToken(),
													reBean, fn_filePath, true);
								}

							}
						}
						// The timeline refresh runs whether or not a location was found.
						reflashTimeLine(pid, newBean, context);
					} else {
						// A known token whose file is missing from disk, or that has no stored
						// row, is downloaded again.
						isGoon = true;
					}
				} else {
					isGoon = true;
				}
			} else {
				// A new token is saved first, so a later record push with the same token goes
				// through the reuse check instead.
				SPUtils._SavePushToken(context, pid, token);
				isGoon = true;
			}
			if (isGoon) {
				// 声音、图片等将要下载(请求download)的数据的相关信息(如fn等)
				CSSResult<Integer, String> audio_CSS_OBG = HttpUtils
						.newInstance(context).getAudioResource(pid, token, true);
				// 获取 tcp 请求download的 resp中的状态码
				Integer status = audio_CSS_OBG.getStatus();
				// 获取 tcp 请求download的信息(json string)
				String resp = audio_CSS_OBG.getResp();

				if (200 == status) {
					if (null != resp) {
						try {
							JSONObject jsonObject = new JSONObject(resp);
							String fn = jsonObject.optString("fn");
							// An empty fn, or one with a .. segment, gives no usable local path,
							// so the run ends through badEnd.
							if (TextUtils.isEmpty(fn) || hasParentSegment(fn)) {
								badEnd();
								return;
							}
							String ref = jsonObject.optString("r");
							String len = jsonObject.optString("len");
							long ts = jsonObject.optLong("ts");

							byte[] audioOrPicture = null;
							DownloadParam download = new DownloadParam();
							download.deviId = pid;
							download.fn = fn;
							download.r = ref;
							download.share = FileEnum.SHAREDFILE;
							download.src = "16";

							// 下载声音、图片,通过http get请求
							audioOrPicture = HttpUtils.newInstance(context)
									.download(download);
							// A body of one byte or less counts as no recording.
							if (audioOrPicture == null
									|| audioOrPicture.length <= 1) {
								badEnd();
								return;
							}

							// 存入数据库
							String byAccount = SPUtils.getAccountString(
									context, "_userI");
							TimeLineBean newBean = new TimeLineBean();
							newBean.setCmd(mCmd);
							newBean.setBy(byAccount);
							newBean.setToken(token);
							newBean.setFn(fn);
							newBean.setRef(ref);
							newBean.setLen(len);
							newBean.setTs(ts);
							String textMsg = TimeLineServerTaskNew
									.getTextMsg(mCmd);
							newBean.setText(textMsg);
							// A new token inserts a row; a known token whose file had to be
							// fetched again updates the row for that token.
							if (!b) {
								TimeLineDBManager.getInstance(context).insert(
										pid, newBean);
							} else {
								TimeLineDBManager.getInstance(context)
										.updateDownloadRcordMessage(pid,
												newBean);
							}
							String fn_filePath = Config.getAppFilePath(
									Config.audioPath, fn);
							// A null or one-byte download has already ended the run through
							// badEnd, so the file is written before the timeline refreshes.
							_Write2DownFile(audioOrPicture, fn_filePath);

							reflashTimeLine(pid, newBean, context);
							// The location lookup follows the same order as the reuse path: the
							// cached array first, then a fresh request.
							JSONArray locBktoken = BearApplication
									.getInstance().getlocBytk(token);

							LocBean locBean = processRecordLoc(locBktoken);
							if (locBean != null) {
								StoreMonitorLog
										.getInstance(context)
										.storeLocationDataToRemoteMonitor(
												pid,
												token,
												locBean.getTimestamp(),
												locBean.getAddress(),
												"record_manifest",
												fn, ref, false, false,
												locBktoken,
												pushMsgContent.getOperation());

								CmdWatcherFirst.Instance().notifyWatched(
										locBean.getToken(), locBean,
										fn_filePath, true);
								CmdWatcherFirstSms.Instance().notifyWatched(
										locBean.getToken(), locBean,
										fn_filePath, true);
							} else {
								processRecordLoc();
								if (null != reBean) {
									String address = reBean.getAddress();
									// An empty address becomes "" so the log entry gets a string.
									// The timestamp here is the recording's ts rather than the
									// location's.
									if (TextUtils.isEmpty(address)) {
										address = "";
									}
									StoreMonitorLog.getInstance(context)
											.storeLocationDataToRemoteMonitor(null,
													token, ts, address,
													"record_manifest", fn, ref,
													false, false, reJsonArray,
													pushMsgContent.getOperation());
									CmdWatcherFirst.Instance().notifyWatched(
											reBean.getToken(), reBean,
											fn_filePath, true);
									CmdWatcherFirstSms.Instance().notifyWatched(
											reBean.getToken(), reBean,
											fn_filePath, true);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							badEnd();
						}
					} else {
						badEnd();
					}
				} else {
					badEnd();
				}
			}
		}

	}
	/**
	 * 没有得到服务端文件目录 或者 没下载到录音;
	 */
	private void badEnd() {
		// Clearing the token lets a later push with it run the download again. Both watchers are
		// notified with false and with null location and path.
		SPUtils.removeToken(context, pid, token);
		CmdWatcherFirst.Instance().notifyWatched(token, null, null, false);
		CmdWatcherFirstSms.Instance().notifyWatched(token, null, null, false);
	}

	/**
	 * A segment is a piece between forward or back slashes, and only one equal to ".." matches.
	 * For example, "x/.." matches and "x..y" does not.
	 */
	private static boolean hasParentSegment(String fn) {
		for (String part : fn.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the downloaded bytes over any existing file, creating missing directories first. An
	 * IOException on write or close ends through badEnd after the timeline row has already been
	 * inserted or updated.
	 */
	private void _Write2DownFile(byte[] hasData, String fileId) {
		FileOutputStream out = null;
		try {
			File creatFile = new File(fileId);

			if (!creatFile.getParentFile().exists()) {
				creatFile.getParentFile().mkdirs();
			}
			if (!creatFile.exists()) {
				creatFile.createNewFile();
			}

			out = new FileOutputStream(creatFile);
			out.write(hasData, 0, hasData.length);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			badEnd();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					badEnd();
				}
			}
		}
	}

	// ////////////////////////////位置部分////////////////////////////////////////////////
	/**
	 * 取位置数组中的第一条, 解析为LocBean.
	 * 
	 * @param jsonArray
	 * @return
	 */
	private LocBean processRecordLoc(JSONArray jsonArray) {

		// Reads only the first element. A null or empty array, a JSON error or a null first object
		// yields null, which sends callers to processRecordLoc().
		LocBean locBean = null;

		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}

		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject == null) {
				return null;
			}

			long timestamp = jsonObject.optLong("timestamp");
			double longitude = jsonObject.optDouble("longitude");
			double latitude = jsonObject.optDouble("latitude");
			String battery = jsonObject.optString("battery");
			int from = jsonObject.optInt("from");
			int range = jsonObject.optInt("range");
			int net = jsonObject.optInt("net");
			String addr = jsonObject.optString("addr");
			String token = jsonObject.optString("token");
			String cmd = jsonObject.optString("cmd");
			if (cmd == null) {
				cmd = mCmd;
			}

			LatLonPoint search = null;
			// The transform result holds latitude at index 0 and longitude at index 1. Both the
			// search point and the bean use the converted pair.
			if (from == 1) {
				// gcj02
				double[] transform = new GpsCorrect().transform(latitude,
						longitude);
				search = new LatLonPoint(transform[0], transform[1]);
				longitude = transform[1];
				latitude = transform[0];
			} else {
				// W84
				search = new LatLonPoint(latitude, longitude);
			}

			// An empty battery becomes "0" so Integer.valueOf has a number to parse.
			if (TextUtils.isEmpty(battery)) {
				battery = "0";
			}
			locBean = new LocBean(timestamp, longitude, latitude,
					Integer.valueOf(battery), addr, from, range, pid, cmd, net);
			// A non-null address from searchAdr replaces the one in the JSON and marks the bean as
			// searched. The bean's token comes from the JSON, not from the push.
			String searchAdr = searchAdr(geocodeSearch, search);
			if (searchAdr != null) {
				locBean.setAddress(searchAdr);
				locBean.setSearch(true);
			}
			locBean.setToken(token);

			return locBean;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 向服务端请求当前位置, 结果存入reJsonArray和reBean.
	 */
	private void processRecordLoc() {
		// Unlike the array overload, this one does not check the status code, does no address
		// search and keeps the JSON's address.
		CSSResult<Integer, String> loc_CSS_OBG = HttpUtils.newInstance(context)
				.getGPSLoc(pid, true);
		try {
			String resp = loc_CSS_OBG.getResp();
			if (null == resp) {
				return;
			}
			JSONObject jsonObject = new JSONObject(resp);
			// reJsonArray ends up holding this response object, matching the cached shape so both
			// can be logged the same way.
			reJsonArray = new JSONArray();
			if (reJsonArray.length() == 0) {
				reJsonArray.put(jsonObject);
			} else {
				reJsonArray.put(0, jsonObject);
			}
			long timestamp = jsonObject.optLong("timestamp");
			double longitude = jsonObject.optDouble("longitude");
			double latitude = jsonObject.optDouble("latitude");
			String battery = jsonObject.optString("battery");
			int from = jsonObject.optInt("from");
			int range = jsonObject.optInt("range");
			int net = jsonObject.optInt("net");
			String addr = jsonObject.optString("addr");
			String token1 = jsonObject.optString("token");
			String cmd = jsonObject.optString("cmd");
			if (cmd == null) {
				cmd = mCmd;
			}
			if (from == 1) {
				// gcj02

				double[] fun = new GpsCorrect().transform(latitude, longitude);
				latitude = fun[0];
				longitude = fun[1];

			}
			if (TextUtils.isEmpty(battery)) {
				battery = "0";
			}
			reBean = new LocBean(timestamp, longitude, latitude,
					Integer.valueOf(battery), addr, from, range, pid, cmd, net);
			reBean.setToken(token1);
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing reBean makes callers skip the log entry and the watcher notification.
			reBean = null;
		}

	}
}
