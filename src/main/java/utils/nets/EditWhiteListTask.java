/*
 * Submits a batch of white-list member edits for one device in the background and hands the server
 * status and response to a listener on the main thread. setParams must run before execute.
 * setOnCallBackResult must be set before the task finishes, because onPostExecute calls it without
 * a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import utils.common.LogUtils;
import utils.objects.MemberBean;

/**
 * 编辑白名单任务
 */
public class EditWhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
	
	private Context mContxt;
	private String mPid;
	private String mMemberParams;
	
	public final static int ACTION_DELETE = 1;
	public final static int ACTION_UPDATE = 2;
	
	public EditWhiteListTask(Context ctx, String pid){
		this.mContxt = ctx;
		this.mPid = pid;
	}
	
	/**
	 * <br>功能简述:设置需要提交服务器的白名单参数(新建或删除都需要设置参数)
	 * <br>注意:必须先调用该方法设置参数，再调用execute方法去提交参数
	 * @param members
	 */
	public void setParams(ArrayList<MemberBean> members){
		MemberBean memberBean = null;
		StringBuffer sb = new StringBuffer();
		int count = members.size();
		for (int i = 0; i < count; i++) {
			memberBean = members.get(i);
			//多组数据以|为分隔符
			sb.append(memberBean.getAction());
			sb.append(",");
			sb.append(memberBean.getAccount());
			sb.append(",");
			sb.append(memberBean.getRelation());
			sb.append("|");
		}
		// Drops the trailing "|", so two members give
		// "action,account,relation|action,account,relation". The list must hold at least one
		// member, since an empty buffer makes the end index -1.
		mMemberParams = sb.toString().substring(0, sb.length()-1).toString();
		LogUtils.wtf("mMemberParams", "" + mMemberParams);
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		// The execute arguments are ignored; only the device id and the string built in setParams
		// are sent.
		return HttpUtils.newInstance(mContxt).editWhiteListMulti(mPid, mMemberParams);
	}
	
	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		String resp = result.getResp();
		mCallBackResult.editResult(status, resp);
	}
	
	public interface OnCallBackResult{
		public void editResult(int status, String resp);
	}
	
	private OnCallBackResult mCallBackResult;
	public void setOnCallBackResult(OnCallBackResult callBackResult){
		this.mCallBackResult = callBackResult;
	}
	
}
