/*
 * Sends a watch's SIM number to the server in the background while a progress dialog is on screen,
 * then reports the outcome. The constructor reuses or creates the dialog and shows it, so building
 * the task already puts the dialog up. doInBackground picks between the QR-code request and the
 * pid/akey request. onPostExecute runs on the main thread: on status 200 it hands the identifiers
 * to the listener; otherwise it shows a toast and cancels the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnAddNewDeviceResultListener;

/**
 * 上传手表，手动添加
 */

public class UploadWatchSimCodeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private String simCode;
    private String qrCode;
    private Context context;
    private OnAddNewDeviceResultListener resultListener;
    private ProgressDialog progressDialog;
    private String pid;
    private String akey;

    /**
     * When a dialog is passed in, only its message is replaced. A passed-in dialog that is hidden
     * is shown by the check below, so the dialog is visible after construction either way.
     */
    public UploadWatchSimCodeAsync(Context context,
                                   String simCode,
                                   String qrCode,
                                   String pid,
                                   String akey,
                                   ProgressDialog progressDialog,
                                   OnAddNewDeviceResultListener resultListener) {
        this.context = context;
        this.qrCode = qrCode;
        this.simCode = simCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = resultListener;
        this.progressDialog = progressDialog;
        if (progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.uploading_number));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } else {
            progressDialog.setMessage(context.getString(R.string.uploading_number));
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

    }


    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // A non-empty qrCode selects the two-argument request. A null or empty qrCode falls back
        // to the request that sends pid and akey instead.
        if (!TextUtils.isEmpty(qrCode)) {
            return HttpUtils.newInstance(context.getApplicationContext()).sendWatchNum(simCode, qrCode);
        }
        return HttpUtils.newInstance(context.getApplicationContext()).sendWatchNum(simCode, pid, akey);
    }


    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp() + " getStatus=" + String.valueOf(result.getStatus()));
        // Status -1 gets the network-check toast, and any other non-200 status gets the generic
        // upload-failure toast. On 200 this method does not touch the dialog; it only notifies the
        // listener when one was given.
        if (result.getStatus() == 200) {

            if (null != resultListener) {
                resultListener.onUploadWatchNumSuc(qrCode, pid, akey);
            }
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            if (null != progressDialog) {
                    progressDialog.cancel();
            }

        } else {
            ToastUtil.show(context, R.string.upload_fail);
            if (null != progressDialog) {
                    progressDialog.cancel();
            }
        }
    }
}
