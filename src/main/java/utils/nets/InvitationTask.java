/*
 * Sends an invitation, or its cancellation, for a list of member accounts against the current
 * device on a background thread, and reports the parsed outcome on the main thread. doInBackground
 * joins the accounts into a comma-separated string and calls the invitation endpoint with the
 * device id read at construction and the action code. onPostExecute reads the response state. When
 * that state is 0, it builds a per-account map from the no_state object and drops every member
 * whose value there is 1. The listener receives the status, state, action, map and trimmed list,
 * so it must be set before execute().
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.MemberBean;

/**
 * 邀请参数设置解析的任务处理类
 */

public class InvitationTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    //请求网络的上下文参数
    private Context mContext;

    private OnInvitationResult mOnInvitationResult;

    private ArrayList<MemberBean> mlist;

    private String mPid;

    private String mAction;

    /**
     * Action codes stored in mAction, sent with the request and echoed back to the listener.
     */
    public final static String TYPE_INVITATE = "0";//邀请申请
    public final static String TYPE_INVITATE_CANCEL = "1";//邀请取消


    public InvitationTask(Context context, String action, ArrayList<MemberBean> list) {
        this.mContext = context;
        // The device id is captured when the task is built, so later changes to
        // BearApplication.deviceId do not affect this request.
        mPid = BearApplication.deviceId;
        this.mAction = action;
        this.mlist = list;
    }

    /**
     * Wraps a single account in a one-member list with a fixed relation label, flag 3 and editing
     * allowed.
     */
    public InvitationTask(Context context, String action, String account) {
        this.mContext = context;
        mPid = BearApplication.deviceId;
        this.mAction = action;
        ArrayList<MemberBean> list = new ArrayList<>();
        MemberBean bean = new MemberBean();
        bean.setRelation("关注成员");
        bean.setFlag(3);
        bean.setCanEdit(true);
        bean.setAccount(account);
        list.add(bean);
        this.mlist = list;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        String telParams = "";
        //获得邀请账号列表
        StringBuffer stringBuffer = new StringBuffer();
        int size = mlist.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                stringBuffer.append(mlist.get(i).getAccount()).append(",");
            }
        }
        int opsize = stringBuffer.toString().length();
        if (opsize != 0) {
            // Strips the trailing comma, so accounts "a" and "b" give "a,b".
            telParams = stringBuffer.toString().substring(0, opsize - 1);
        }
        if (!"".equals(telParams)) {
            LogUtils.e("doInBackground", "mPid:" + mPid + "  telParams:" + telParams);
            return HttpUtils.newInstance(mContext).invitation(mPid, mAction, telParams);
        }
        // With no accounts no request is made; onPostExecute then reports status 0, state -1 and a
        // null map.
        return null;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = 0;
        // -1 marks that no state was parsed, and it stays -1 for non-200 responses or unparsable
        // JSON.
        int state = -1;
        HashMap<String, Boolean> hashMap = null;
        if (result != null) {
            status = result.getStatus();
            if (status == 200) {
                String resp = result.getResp();

                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    state = jsonObject.optInt("state");
                    if (state == 0) {
                        hashMap = new HashMap<>();
                        String subJsonObj = jsonObject.optString("no_state");
                        LogUtils.wtf("subJsonObj", "subJsonObj:" + subJsonObj);
                        JSONObject noState = new JSONObject(subJsonObj);
                        Iterator<String> iterator = noState.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            int value = noState.optInt(key);
                            // The map value is true only for 0, so {"a":0,"b":1} gives a→true and
                            // b→false.
                            hashMap.put(key, value == 0);
                            for (int i = 0; i < mlist.size(); i++) {
                                MemberBean bean = mlist.get(i);
                                // Removes the first member whose account matches a key with value
                                // 1. Breaking right after the removal stops the index loop from
                                // running on over a list that just shrank.
                                if (key.equals(bean.getAccount()) && value == 1) {
                                    mlist.remove(bean);
                                    break;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Called on the main thread in every case, failures included; hashMap stays null unless
        // state was 0.
        mOnInvitationResult.invitationResult(status, state, mAction, hashMap, mlist);
    }

    public interface OnInvitationResult {
        void invitationResult(int status, int state, String action, HashMap<String, Boolean> map, ArrayList<MemberBean> list);
    }

    public void setOnInvitationReuslt(OnInvitationResult onInvitationResult) {
        this.mOnInvitationResult = onInvitationResult;
    }

}
