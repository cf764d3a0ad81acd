/*
 * Sets a device's mode (nors_mode 0 or 1) on the server and updates a TextView. The isProb flag
 * picks one of two flows. In the normal flow the task shows toasts, flips the local mode value,
 * stores the mode and a timestamp in SPUtils, and starts a SyncDevice that merges cmdmode and
 * cmdtime into the server's device record. In the isProb flow the request carries 1 as its third
 * argument and only the label text changes. doInBackground reduces the response to "suc", "no" or
 * null.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;
import utils.interfaces.OnSyncResultListener;
import utils.objects.Device;

/**
 * Description:选择模式
 */
public class SelectNorSModeTask extends AsyncTask<String,Void,String> {

    private Context mContext;
    private Device devInfo;
    private int nors_mode;
    private TextView view;
    private String devid;
    private boolean isProb;

    /**
     * Same as the six-argument constructor with isProb set to false.
     */
    public SelectNorSModeTask(Context context, String devid, int nors_mode, TextView view, Device devInfo){
        this.mContext=context;
        this.devid=devid;
        this.nors_mode=nors_mode;
        this.view=view;
        this.devInfo=devInfo;
        isProb=false;
    }

    public SelectNorSModeTask(Context context, String devid, int nors_mode, TextView view, Device devInfo,boolean isProb){
        this.mContext=context;
        this.devid=devid;
        this.nors_mode=nors_mode;
        this.view=view;
        this.devInfo=devInfo;
        this.isProb=isProb;
    }

    @Override
    protected String doInBackground(String... strings) {
        CSSResult<Integer,String> mRes=null;
        if (isProb){
            // The only difference between the two requests is the third argument, 1 when isProb is
            // set and 0 otherwise.
            mRes=HttpUtils.newInstance(mContext).setNorSMode(devid,nors_mode,1);
        }else{
            mRes=HttpUtils.newInstance(mContext).setNorSMode(devid,nors_mode,0);
        }

        String str=null;
        if (mRes.getStatus()==200){
            String resp = mRes.getResp();
            // An empty body, a non-200 status, bad JSON, or a state other than 0 or 1 all end with
            // null. A missing "state" reads as 0 through optInt and counts as success.
            if (!TextUtils.isEmpty(resp)){
                try {
                    JSONObject jsonObject=new JSONObject(resp);
                    int state = jsonObject.optInt("state");
                    if(state==0) {//设置成功
                        return "suc";
                    }else if(1==state) {
                        return "no";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return str;
    }

    @Override
    protected void onPostExecute(String str) {
        if (!isProb){
            if (str==null){
                ToastUtil.show(mContext,"模式设置失败");
            }else if("suc".equals(str)){
                // The branch picks the label from the requested mode and then flips nors_mode. For
                // example, a request of 0 shows the power-saving toast, sets the text to nors_s,
                // and changes nors_mode to 1; that 1 is what gets stored and synced. Any other
                // value skips both branches and is stored unchanged.
                if (nors_mode==0) {
                    ToastUtil.show(mContext,"省电模式设置成功");
                    view.setText(R.string.nors_s);
                    nors_mode=1;
                } else if (nors_mode==1){
                    ToastUtil.show(mContext,"互动模式设置成功");
                    view.setText(R.string.nors_n);
                    nors_mode=0;
                }
                SPUtils.storeDevMode(mContext,devid,nors_mode);
                // The same millisecond string is stored in SPUtils and used as cmdtime, so the
                // local record and the synced record carry an identical time.
                String string=System.currentTimeMillis()+"";
                SPUtils.storeDevModeTime(mContext,devid,string);

                // SyncDevice copies onto the server record only the fields of this device that are
                // non-null, so cmdmode and cmdtime are overlaid on whatever the server already
                // holds.
                Device device=new Device.Builder(mContext, devid)
                        .cmdmode(nors_mode + "")
                        .cmdtime(string)
                        .build();

                // The outcome of the sync is shown only as a toast; the mode already stored
                // locally is not rolled back if the sync fails.
                new SyncDevice(mContext, devid, new OnSyncResultListener() {
                    @Override
                    public void onSyncResultSuc() {
                        ToastUtil.show(mContext,"数据同步成功");
                    }

                    @Override
                    public void onSyncResultFail() {
                        ToastUtil.show(mContext,"数据同步失败");
                    }
                }).setUpdateDevice(device).execute();

            }else if ("no".equals(str)){
                ToastUtil.show(mContext,R.string.nors_nono);
            }
        }else {
            // In the isProb flow a null result leaves the view unchanged and shows no toast.
            if ("suc".equals(str)){
                view.setText(R.string.nors_nss);
            }else if ("no".equals(str)){
                view.setText(R.string.nors_nono);
            }
        }

    }
}
