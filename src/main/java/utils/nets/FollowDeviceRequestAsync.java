/*
 * Sends a follow request for a device, shows a blocking wait dialog while it runs, and reports the
 * server's answer as a toast plus a listener callback. The constructor shows the dialog at once,
 * doInBackground picks between a bar-code request and a pid/akey request, and onPostExecute either
 * handles a transport failure or hands the response body to parseState. parseState maps the
 * numeric "state" field to a message and calls onFollowRequestSuccess only for state 0, while
 * every other state calls onFollowRequestFail.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnFollowResultListener;

public class FollowDeviceRequestAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String strBarCode;
    private String pid;
    private String akey;

    private OnFollowResultListener resultListener;

    /**
     * The dialog is built and shown inside the constructor, so the task has to be created on the
     * UI thread; it is not cancelable and is dismissed in onPostExecute.
     */
    public FollowDeviceRequestAsync(Context context, String strBarCode, String pid, String akey, OnFollowResultListener resultListener) {
        this.context = context;
        this.strBarCode = strBarCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;

        if (null != progressDialog) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // The varargs passed to execute are ignored; a non-null bar code wins, and pid and akey
        // are used only when it is null.
        if (strBarCode != null) {
            return HttpUtils.newInstance(context.getApplicationContext()).follow_req(strBarCode);
        } else {
            return HttpUtils.newInstance(context.getApplicationContext()).follow_req(pid, akey);
        }
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {
        super.onPostExecute(cssResult);

        // Status 200 means the server answered and the body carries the real outcome; -1 is
        // treated as a network problem, and any other status gets the generic failure toast
        // without a listener call.
        if (200 == cssResult.getStatus()) {
            String resp = cssResult.getResp();
            parseState(resp);
        } else if (cssResult.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, R.string.follow_req_fail);
        }

        // Dismissed after whichever branch ran, so the non-cancelable dialog goes away once a
        // result has been handled.
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }

    private void parseState(String resp) {
        // These defaults stand when the body is not valid JSON, so a malformed response lands in
        // the -1 case below.
        int state = -1;
        String mobile = "";
        String accountStr = "";
        String accountid = "";
        // response fields: state, id, account, mobile

        try {
            JSONObject object = new JSONObject(resp);
            state = object.optInt("state", -1);
            accountid = object.optString("id", "");
            accountStr = object.optString("account", "");
            mobile = object.optString("mobile", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only state 0 counts as success and forwards id, account and mobile to the listener; each
        // listed failure state shows its own message, and an unlisted state calls
        // onFollowRequestFail with no toast.
        switch (state) {
            case 1:
                ToastUtil.show(context, R.string.error_email);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 0:
                ToastUtil.show(context, R.string.send_verify_code_suc);

                if (null != resultListener) {
                    resultListener.onFollowRequestSuccess(accountid, accountStr, mobile);
                }

                break;
            case 2:
                ToastUtil.show(context, R.string.error_qrcode);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 4:
                ToastUtil.show(context, R.string.hasBind);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 5:
                ToastUtil.show(context, R.string.max_second_acc);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 8:
                ToastUtil.show(context, R.string.hasFollow);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 3:
                ToastUtil.show(context, R.string.no_been_bind);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case -1:
                ToastUtil.show(context, R.string.follow_req_fail);

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            case 6:
            case 7:
            case 9:
            case 10:
                // The code shown is the state with "0x00" put in front, for example state 7
                // becomes "0x007", inserted into the follow_req_fail_code format string.
                ToastUtil.show(context, String.format(context.getString(R.string.follow_req_fail_code), "0x00" + state));

                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
            default:
                if (null != resultListener) {
                    resultListener.onFollowRequestFail();
                }

                break;
        }

    }

}
