/*
 * Downloads one goods image by its reference and writes the bytes to a file named fn under the
 * app's image directory, then tells the registered listener the image is stored. The network call
 * runs in doInBackground, while the file write happens in onPostExecute on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.common.Config;
import utils.common.LogUtils;

public class GetGoodsImageAsync extends AsyncTask<String, Void, byte[]> {
    private Context context;
    private String fn = "";
    private String ref = "";

    private onGetGoodsImage info;

    public GetGoodsImageAsync(Context context, String fn, String ref) {
        this.context = context;
        this.ref = ref;
        this.fn = fn;
    }

    @Override
    protected byte[] doInBackground(String... arg0) {
        // ref comes from the constructor, and the execute arguments are ignored.
        byte[] result = HttpUtils.newInstance(context.getApplicationContext()).downImg(ref);
        return result;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        LogUtils.e("---GetGoodsImageAsync", "result"+result.length);
        // An empty byte array writes nothing, and the listener is not called.
        if (result.length > 0) {
            String path = Config.getAppFilePath(Config.imagePath, fn);
            saveFile(path, result);
        }
    }

    public void saveFile(String path, byte[] data) {
        FileOutputStream outStream = null;
        try {
            File file = new File(path);
            // Missing parent directories are created first so the FileOutputStream can open the
            // path, and an existing file is overwritten from the start.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            outStream = new FileOutputStream(file);
            int length = data.length;
            outStream.write(data, 0, length);
            outStream.flush();
            // The listener gets true only after the write and flush succeed; an IOException skips
            // the call and only prints the stack trace.
            info.getGoodsInfo(true);
            Log.e("saveFile", "filecreated" + " " + length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This listener must be set before a non-empty result arrives, since saveFile calls it without
     * a null check.
     */
    public void setOnGetGoodsInfo(onGetGoodsImage info) {
        this.info = info;
    }

    public interface onGetGoodsImage {
        void getGoodsInfo(boolean isDown);
    }
}
