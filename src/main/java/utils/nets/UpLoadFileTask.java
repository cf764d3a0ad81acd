/*
 * Reads upload bytes from one of three sources chosen by the upload type, sends them with the
 * UploadParam built by setParams, and reports the status and tokens to a listener. Before execute,
 * callers must call setParams and setOnUploadFileListner, and also setPrifixPath for audio or
 * setBitmap for images. onPostExecute calls the listener with no null check. For a 200 response it
 * parses sms_token, bi_token and r from the JSON and passes them on.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.LogUtils;

public class UpLoadFileTask extends AsyncTask<String, Void, String[]> {

    private UploadParam mUploadParam;

    /**
     * Upload type codes; any other value leaves the data null, and null is passed to upload as is.
     */
    public static final int UPLOAD_TYPE_AUDIO = 0;
    public static final int UPLOAD_TYPE_IMAGE = 1;
    public static final int UPLOAD_TYPE_LOG = 3;

    private Bitmap mBitmap;

    private Context mContext;

    private int mUploadType;

    private OnUploadFileListner mListener;

    public void setOnUploadFileListner(OnUploadFileListner mListener) {
        this.mListener = mListener;
    }

    public interface OnUploadFileListner {
        /**
         * status is the numeric form of the server status, or -6226 when a 200 response carries
         * arr "1"; the tokens are empty strings unless the status is 200 and the JSON parses.
         */
        void getUploadResult(int status, String sms_token, String bi_token, String resp);
    }

    private String mPrifixPath;

    public void setPrifixPath(String pPrifixPath) {
        this.mPrifixPath = pPrifixPath;
    }

    public void setBitmap(Bitmap pBitmap) {
        this.mBitmap = pBitmap;
    }

    public UpLoadFileTask(Context pContext, int pUploadType) {
        this.mContext = pContext;
        this.mUploadType = pUploadType;
    }

    /**
     * Builds a new UploadParam on each call, replacing any earlier one.
     */
    public void setParams(String deviId /** 设备的ID **/,
                          String fn /** 文件名 **/, String usage /** 文件的使用场合 **/,
                          FileEnum share /** 文件的公私有属性 **/, String src /** 准备关联的消息token **/) {
        UploadParam mUploadParam = new UploadParam();
        mUploadParam.deviId = deviId;
        mUploadParam.fn = fn;
        mUploadParam.usage = usage;
        mUploadParam.share = share;
        mUploadParam.src = src;
        this.mUploadParam = mUploadParam;
    }

    @Override
    protected String[] doInBackground(String... params) {

        byte[] data = null;

        if (this.mUploadType == UPLOAD_TYPE_AUDIO) {
            // The prefix and file name are joined directly, so the prefix must end with a path
            // separator.
            data = getByteFile(this.mPrifixPath + this.mUploadParam.fn);
        } else if (this.mUploadType == UPLOAD_TYPE_IMAGE) {
            data = getByteFile(this.mBitmap);
        } else if (this.mUploadType == UPLOAD_TYPE_LOG) {
            // The log upload always reads the normal_Log file in the BBBcrash folder from Config.
            String path = Config.getAppFilePath(File.separator, "BBBcrash") + File.separator + "normal_Log";
            data = getByteFile(path);
            LogUtils.e("---UploadFile", "path: " + path + ", file: " + data);
        }

        return HttpUtils.newInstance(mContext).upload(mUploadParam, data);
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // Assumes upload returned at least two elements: the status text and the response body.
        String status = result[0];
        Log.i("iidebug", "send record to srv status=" + status + "  resp=" + result[1]);
        String smsToken = "";
        String biToken = "";
        String bizReceipt = "";
        if ("200".equals(status)) {
            JSONObject json;
            try {
                json = new JSONObject(result[1]);
                smsToken = json.optString("sms_token");
                biToken = json.optString("bi_token");
                bizReceipt = json.optString("r");
                String arr = json.optString("arr");
                // Example: status "200" with arr "1" reaches the listener as -6226, with the
                // tokens still parsed.
                if(!TextUtils.isEmpty(arr) && arr.equals("1")){
                    status = "-6226";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The status text must be a decimal integer, because Integer.valueOf throws on anything
        // else.
        mListener.getUploadResult(Integer.valueOf(status), smsToken, biToken, bizReceipt);
    }


    /**
     * Reads the whole file in 1024-byte chunks; returns null if the file is missing or a read
     * fails.
     */
    private byte[] getByteFile(String path) {

        byte fileContent[] = null;

        File file = new File(path);

        FileInputStream in;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }

            in.close();
            out.close();
            fileContent = out.toByteArray();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return fileContent;
    }

    private byte[] getByteFile(Bitmap bitmap) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();

    }

}
