/*
 * Loads the device list over the network off the main thread, then does its follow-up work back on
 * the main thread. It stops an optional pull-to-refresh spinner and caches the list JSON when
 * asked to. It then reports status and body to an optional listener and posts an "updateDev"
 * message on the RxBus. The two constructors differ only in whether a refresh layout is supplied.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.API.CSSResult;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.interfaces.OnResultListener;
import utils.objects.RxBus;
import utils.objects.RxMsg;

public class GetDevIDList extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context mContext;
	private OnResultListener resultListener;
	private boolean downDevInfo;
	private SwipeRefreshLayout srl;

	public GetDevIDList(Context context, OnResultListener resultListener, boolean downDevInfo, SwipeRefreshLayout srl) {
		this.mContext = context;
		this.resultListener = resultListener;
		this.downDevInfo = downDevInfo;
		this.srl = srl;
	}

	public GetDevIDList(Context context, OnResultListener resultListener, boolean downDevInfo) {
		this.mContext = context;
		this.resultListener = resultListener;
		this.downDevInfo = downDevInfo;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... arg0) {
		LogUtils.e("---GetDev", "mContext: "+mContext);
		// A null context yields a null result, which makes onPostExecute return right after
		// stopping the spinner.
		return mContext == null ? null : HttpUtils
				.newInstance(mContext.getApplicationContext()).deviceListSync();
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		// The spinner is stopped before the null check, so it also stops when no request was made.
		if (srl != null){
			srl.setRefreshing(false);
		}
		if (result == null)
			return;
		// The list is cached only on a 200 status and only when downDevInfo was true, while the
		// listener and the bus message still fire for any non-null result.
		if (result.getStatus() == 200 && downDevInfo) {
			DevListUtil.getInstance().setDevListJson(mContext,
					result.getResp());// 存入SP
		}
		if (resultListener != null)
			resultListener.onResult(result.getStatus(), result.getResp());
		RxBus.getIntance().post(new RxMsg("updateDev", null));
		if (result.getResp() == null)
			return;

		super.onPostExecute(result);
	}
}
