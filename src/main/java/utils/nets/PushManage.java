/*
 * Binds and unbinds push notifications for the user, each on a background thread. Binding sends a
 * user id through HttpUtils and saves in SPUtils whether the server answered 200. Unbinding shows
 * a modal waiting dialog, calls the unbind endpoint, passes the status and body to a listener on
 * the UI thread, then closes the dialog. Each execute method builds a new task, so the two calls
 * share no state.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.OnResultListener;

public class PushManage {

    /**
     * para becomes the task's first parameter and is read there as the user id; nothing is
     * reported back except the stored bind flag.
     */
    public void executeBindPush(Context context,String para){
        BindPush bp=new BindPush(context);
        bp.execute(para);
    }

    public void executeUnBindPush(Context context,OnResultListener listener){
        UnBindPush bp=new UnBindPush(context,listener);
        bp.execute();
    }



    class BindPush extends AsyncTask<String, Void, String> {

        private Context context;

        public BindPush(Context context) {
            this.context=context;
        }

        @Override
        protected String doInBackground(String... params) {
            String UserId = params[0];
            CSSResult result = HttpUtils.newInstance(context.getApplicationContext()).sendPushPara(UserId);
            LogUtils.e("respone:" + result.getStatus() + "   " + result.getResp()+"");
            // Only an exact 200 stores true; any other status overwrites the flag with false, so
            // the flag reflects just the latest attempt.
            if ((Integer) result.getStatus() == 200) {
               SPUtils.setBindPushBoolean(context,true);

            }else {
                SPUtils.setBindPushBoolean(context,false);
            }
            return null;
        }

    }

    class UnBindPush extends AsyncTask<String, Void, CSSResult<Integer, String>> {

        private OnResultListener resultListener;
        private ProgressDialog progressDialog;
        private Context context;
        public UnBindPush(Context context, OnResultListener resultListener) {
            this.resultListener=resultListener;
            this.context=context;
            if(progressDialog!=null){
                progressDialog.cancel();
            }
            // The dialog is created and shown in the constructor, so the task must be built on the
            // UI thread with a context able to host a dialog; touching outside it does not close
            // it.
            progressDialog=new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.waiting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            // The unbind call gets null as its argument, and the raw result is passed on unchanged
            // to onPostExecute.
            CSSResult result = HttpUtils.newInstance(context.getApplicationContext()).unbindPush(null);
            System.out.println("respone:" + result.getStatus() + "   " + result.getResp()+"");
            return result;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);
            // The listener is optional, and the dialog is cancelled whether or not a listener was
            // given.
            if(resultListener!=null){
                resultListener.onResult(result.getStatus(),result.getResp());
            }
            if(progressDialog!=null){
                progressDialog.cancel();
            }
        }
    }
}
