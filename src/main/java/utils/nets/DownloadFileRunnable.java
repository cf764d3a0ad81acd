/*
 * Downloads one file described by setParams and writes it under the prefix path, but only when the
 * resolved path stays inside the prefix's folder. It reports the outcome either to a
 * DownloadFileListener or as a Handler message. setParams and setPrifixPath must be called before
 * run, and the network call runs on whatever thread runs this.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;

import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.interfaces.DownloadFileListener;

public class DownloadFileRunnable implements Runnable {
    public static final int LOAD_RESULT = 60;
    private Context mContext;
    private DownloadParam downloadParam;
    private Handler mHandler;
    private DownloadFileListener drListener;

    private String prifixPath;
    private int flag;
    private static boolean downsuc;

    public DownloadFileRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        drListener = null;
    }

    public DownloadFileRunnable(Context context, DownloadFileListener listener) {
        mContext = context;
        drListener = listener;
    }

    public void setParams(String deviId, String fn, String r, String src, FileEnum share) {
        DownloadParam param = new DownloadParam();
        param.deviId = deviId;
        param.fn = fn;
        param.r = r;
        param.src = src;
        param.share = share;
        downloadParam = param;
    }

    @Override
    public void run() {
        HttpUtils utils = HttpUtils.newInstance(mContext);
        byte[] bytes = utils.download(downloadParam);
        String path = prifixPath + downloadParam.fn;
        boolean inFolder = isInsidePrefixFolder(path);
        if (drListener != null) {
            // Listener mode also rejects replies shorter than 10 bytes, while Handler mode below
            // has no length check and accepts any non-null reply inside the folder.
            if (bytes == null || bytes.length < 10 || !inFolder) {
                drListener.isfail(downloadParam.fn + "is empty.");
            } else {
                LogUtils.e("DownloadFileRunnable", "file yes");
                FileUtil.saveFile(path, bytes);
                drListener.isSucuss(path);
            }
        } else {
            // The message carries what set to LOAD_RESULT, arg1 set to 1 when the file was saved
            // or 2 when it failed, and arg2 holding the flag from setPushFlag.
            Message message = new Message();
            message.what = LOAD_RESULT;
            message.arg2 = flag;
            if (bytes != null && inFolder) {
                LogUtils.e("DownloadFileRunnable", "file yes");
                FileUtil.saveFile(path, bytes);
                downsuc = true;
                message.obj = downloadParam.fn + "is download " + downsuc;
                message.arg1 = 1;
            } else {
                LogUtils.e("DownloadFileRunnable", "file no");
                message.arg1 = 2;
                message.obj = downloadParam.fn + "is empty.";
            }

            mHandler.sendMessage(message);
        }
    }

    /**
     * Appending "_" before taking the parent gives the folder for both prefix styles: "/data/rec/"
     * and "/data/rec/a_" both yield "/data/rec". The trailing separator keeps "/data/recx" from
     * passing as inside "/data/rec". Canonical paths resolve "..", so an fn of "../x" maps to
     * "/data/x" and is rejected, and any IOException counts as outside.
     */
    private boolean isInsidePrefixFolder(String path) {
        try {
            File base = new File(prifixPath + "_").getAbsoluteFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copied into arg2 of the Handler message and not read in listener mode.
     */
    public void setPushFlag(int flag) {
        this.flag = flag;
    }

    public void setPrifixPath(String prifixPath) {
        this.prifixPath = prifixPath;
    }
}
