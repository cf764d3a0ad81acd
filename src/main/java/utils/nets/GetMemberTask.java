/*
 * Fetches a device's family members and builds a map from account to MemberBean. The map goes to
 * the OnGetMembers listener together with the status, the device id and the "me" account. Three
 * JSON sections feed the same map in order: "list", then "cus_wl", then "invitation". Each section
 * uses put with the account as key, so an account appearing in several sections keeps the bean
 * from the last one.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.MemberBean;

public class GetMemberTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context mContext;
    private String mPid;
    private OnGetMembers mOnGetMembers;

    public GetMemberTask(Context context, String pid) {
        mContext = context;
        mPid = pid;

    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        HttpUtils httpUtils = HttpUtils.newInstance(mContext);
        return httpUtils.getFamilyMember(mPid);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Stays empty unless the response has a "list" object, and it is what getMember receives
        // as its account argument.
        String admin = "";
        int status = result.getStatus();
        HashMap<String, MemberBean> beanHashMap = new HashMap<>();
        if (status == 200) {
            String resp = result.getResp();
            try {
                JSONObject jsonObj = new JSONObject(resp);
                JSONObject members = jsonObj.optJSONObject("list");
                JSONObject cusWl = jsonObj.optJSONObject("cus_wl");
                JSONArray invitation = jsonObj.optJSONArray("invitation");
                LogUtils.w("jsonObj", "jsonObj:"+jsonObj);
                if (members != null ) {
                    // "me" and "primary" are both compared to each member account to choose its
                    // flag.
                    admin = jsonObj.optString("me");
                    String loker = jsonObj.optString("primary");
                    for (Iterator keys = members.keys(); keys.hasNext(); ) {
                        String account = (String) keys.next();
                        // getMemberAccount fires once per account in "list", before that account's
                        // bean is built; accounts from the other two sections do not trigger it.
                        if(mOnGetMembers != null){
                            mOnGetMembers.getMemberAccount(mContext, account);
                        }
                        String relation = members.optString(account);
                        // An empty relation from "list" is replaced by the localized elder string.
                        if ("".equals(relation) || relation == null) {
                            relation = mContext.getString(R.string.elder);
                        }
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        memberBean.setRelation(relation);
                        memberBean.setCanEdit(false);
                        // The flag is 2 when the account equals both "me" and "primary", 0 for
                        // "me" only, 1 for "primary" only and 4 otherwise; for example, with me
                        // "a" and primary "b", account "a" gets 0 and "b" gets 1.
                        if (account.equals(admin) && account.equals(loker)) {
                            memberBean.setFlag(2);
                        } else if (account.equals(admin)) {
                            memberBean.setFlag(0);
                        } else if (account.equals(loker)) {
                            memberBean.setFlag(1);
                        } else {
                            memberBean.setFlag(4);
                        }
                        beanHashMap.put(account, memberBean);
                    }
                }
                if (cusWl != null) {
                    for (Iterator keys = cusWl.keys(); keys.hasNext(); ) {
                        String account = (String) keys.next();
                        String relation = cusWl.optString(account);
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        memberBean.setRelation(relation);
                        // Entries from "cus_wl" are editable and always get flag 4, whatever their
                        // account.
                        memberBean.setCanEdit(true);
                        memberBean.setFlag(4);
                        beanHashMap.put(account, memberBean);
                    }
                }
                if (invitation != null) {
                    for (int i = 0; i < invitation.length(); i++) {
                        String account = invitation.getString(i);
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        // Invited accounts get a fixed relation label and flag 3, and they are
                        // editable.
                        memberBean.setRelation("邀请成员");
                        memberBean.setCanEdit(true);
                        memberBean.setFlag(3);
                        beanHashMap.put(account, memberBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The listener runs for every status, with an empty map when the status is not 200.
        if(mOnGetMembers != null){
            mOnGetMembers.getMember(mContext, status, mPid, admin, beanHashMap);
        }
    }

    public void setOnGetMembers(OnGetMembers onGetMembers) {
        this.mOnGetMembers = onGetMembers;
    }

    public interface OnGetMembers {
        void getMember(Context context, int status, String pid, String account, HashMap<String, MemberBean> beans);
        void getMemberAccount(Context context, String account);
    }
}
