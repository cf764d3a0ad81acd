/*
 * Downloads several files in one request, saves them under a path prefix and reports the outcome
 * to a Handler. run first builds a request string from tokens that downloadMultiTk returns for the
 * params list, then downloads the combined byte packet and reads its header of per-file lengths.
 * It then splits each file record into a ref string and a payload, looks up the param by ref and
 * saves the payload to prefix plus fn. The ref map, params list, prefix path and Handler must be
 * set before run, and getFilesLength sets HEADLEN, which run then uses as the start of the file
 * data.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import utils.common.FileUtil;
import utils.common.LogUtils;

/**
 * 批量下载线程
 *
 */
public class DownLoadMultiFilesRunnable implements Runnable {
    private Context mContext;
    private List<DownloadParam> mPramsList;
    private HashMap<String, DownloadParam> mRefMap;
    private String prifixPath;
    /**
     * run sends MULTIFILES_DOWNLOADED once at least one file is saved; if every file is skipped,
     * the message goes out with what left at 0.
     */
    public static final int MULTIFILES_DOWNLOADED = 71;
    public static final int MULTIFILES_DOWNLOAD_EMPTY = 70;
    private Handler mHandler;

    /**
     * Header size in bytes, set by getFilesLength: 3 plus 3 per file, e.g. 9 for a two-file
     * packet.
     */
    private int HEADLEN = 0;

    public DownLoadMultiFilesRunnable(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    public void setRefMap(HashMap<String, DownloadParam> mRefMap) {
        this.mRefMap = mRefMap;
    }

    public void setParamsList(List<DownloadParam> paramsList) {
        this.mPramsList = paramsList;
    }

    public void setPrifixPath(String prifixPath) {
        this.prifixPath = prifixPath;
    }

    @Override
    public void run() {
        String mMultiParams = getMultiParams();
        // Each failure step sends MULTIFILES_DOWNLOAD_EMPTY and stops, so the caller always gets
        // exactly one message.
        if ("".equals(mMultiParams)) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "mMultiParams is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        byte[] data = HttpUtils.newInstance(mContext)
                .downloadMultiFile(mMultiParams);
        if (data == null) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "downloadMultiFile is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        int[] filesLength = getFilesLength(data);//返回数据包中文件长度
        if (filesLength == null) {
            LogUtils.wtf("DownLoadMultiFilesRunnable***", "filesLength is null");
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }
        // One message covers the whole batch and is sent after the loop.
        Message msg = new Message();
        LogUtils.wtf("DownLoadMultiFilesRunnable***",
                "HEADLEN" + HEADLEN);
        int offset = 0;
        for (int i = 0; i < filesLength.length; i++) {
            int len = filesLength[i];
            // Each record is one ref-length byte, the ref bytes, then the payload, and len covers
            // all three; e.g. len 100 with refSize 10 gives an 89-byte payload starting 11 bytes
            // into the record.
            int refSize = data[HEADLEN + offset];
            byte[] refBuffer = new byte[refSize];
            byte[] fnBuff = new byte[len - (1 + refSize)];
            System.arraycopy(data, HEADLEN + offset + 1, refBuffer, 0, refSize);
            String ref = getFileNameString(refBuffer);
            System.arraycopy(data, HEADLEN + offset + (1 + refSize), fnBuff, 0, (len - (1 + refSize)));
            // Records sit back to back, so the offset advances by the full record length.
            offset += len;
            DownloadParam param = mRefMap.get(ref);
            /**
             * 保存文件
             */
            String filename = prifixPath + param.fn;
            // A file name that resolves outside the prefix's folder is skipped, and the remaining
            // files are still processed.
            if (!isInPrefixFolder(filename)) {
                LogUtils.wtf("DownLoadMultiFilesRunnable***", "invalid file name: " + param.fn);
                continue;
            }
            LogUtils.e("file...........", "filePath:" + filename + "  file" + fnBuff);
            FileUtil.saveFile(filename, fnBuff);
            msg.what = MULTIFILES_DOWNLOADED;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * The folder is the prefix up to its last separator. With prefix "/sdcard/app/rec_" the folder
     * is "/sdcard/app/", and fn "/../../x" resolves to "/sdcard/x", which is rejected. The
     * appended separator stops "/sdcard/app" from matching "/sdcard/apple", and an IOException
     * counts as outside.
     */
    private boolean isInPrefixFolder(String filename) {
        try {
            String prefix = prifixPath == null ? "" : prifixPath;
            int cut = Math.max(prefix.lastIndexOf(File.separatorChar), prefix.lastIndexOf('/'));
            String folder = cut >= 0 ? prefix.substring(0, cut + 1) : "";
            String basePath = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String target = new File(filename).getCanonicalPath();
            return target.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取拼接文件名
     *
     * @return
     */
    private String getMultiParams() {
        // downloadMultiTk returns JSON keyed by ref, each entry holding a tk value.
        JSONObject tkRefs = HttpUtils.newInstance(mContext)
                .downloadMultiTk(mPramsList);
        if (tkRefs == null) {
            return "";
        } else if (tkRefs.toString().equals("{}")) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator<String> keys = tkRefs.keys();
        // A do-while is used here because the empty-object check above guarantees at least one
        // key.
        do {
            String key = keys.next();
            DownloadParam param = mRefMap.get(key);
            // Keys that are not in the ref map, and refs without a tk, add nothing to the request.
            if (param == null) {
                continue;
            }
            String r = param.r;
            JSONObject refJsonObject = tkRefs.optJSONObject(r);
            if (refJsonObject != null && refJsonObject.has("tk")) {
                String tk = refJsonObject.optString("tk");
                // Entries are joined as tk,r,src separated by "|", e.g. "tk1,r1,s1|tk2,r2,s2",
                // before URL encoding.
                sb.append(tk);
                sb.append(",");
                sb.append(r);
                sb.append(",");
                sb.append(param.src);
                sb.append("|");
            }
        } while (keys.hasNext());
        String res = sb.toString();
        if (res.length() > 0) {
            // Drops the trailing "|"; an empty buffer means no usable entry, which run treats as
            // nothing to download.
            res = res.substring(0, res.length() - 1);
        } else {
            return "";
        }
        return MiscUtil.encodeURL(res);
    }

    private int[] getFilesLength(byte[] data) {
        if (data.length < 2) {
            return null;
        }
        // Byte 2 holds the file count; bytes 0 and 1 are not read here.
        byte queueLen = data[2];
        HEADLEN = 3;
        if (queueLen == 0) {
            return null;
        }
        int[] fileslen = new int[queueLen];
        for (int i = 0; i < queueLen; i++) {
            // Each file adds a 3-byte length entry to the header.
            HEADLEN += 3;
            fileslen[i] = getFileLength(data, i);//返回包长
        }
        return fileslen;
    }

    /**
     * 获取文件长度
     *
     * @param data
     * @return
     */
    private static int getFileLength(byte[] data) {
        if (data.length < 2) {
            return 0;
        }
        if (data[2] == 0) {
            return 0;
        }
        return getFileLength(data, 0);
    }

    private static int getFileLength(byte[] data, int index) {
        // Reads a big-endian 24-bit length from 3 + 3*index; e.g. bytes 00 01 2C give 300.
        int offset = 3 + index * 3;
        int len = (data[offset] & 0xff) << 16;
        len += (data[offset + 1] & 0xff) << 8;
        len += data[offset + 2] & 0xff;
        return len;
    }

    /**
     * 获取文件名
     *
     * @param buffer
     * @return
     */
    private String getFileNameString(byte[] buffer) {
        char[] ref = new char[buffer.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            // Each byte becomes one char, so bytes above 0x7F sign-extend into high chars rather
            // than decoding as UTF-8.
            ref[i] = (char) buffer[i];
            sb.append(ref[i]);
        }
        return sb.toString();
    }

    /**
     * Extracts the first file's payload from a packet, using the same record layout, with the
     * header sized from the count byte.
     */
    public static byte[] getSingleFile(byte[] buffer) {
        LogUtils.e("xxxxxxxxxxxx" + buffer.length, "audio yes>>> + " + buffer + "   ");
        int len = getFileLength(buffer);
        int head = 3 + 3 * buffer[2];
        int refSize = buffer[head];
        byte[] refBuffer = new byte[refSize];
        byte[] fnBuff = new byte[len - (1 + refSize)];
        System.arraycopy(buffer, head + 1, refBuffer, 0, refSize);
        System.arraycopy(buffer, (head + (1 + refSize)),
                fnBuff, 0, (len - (1 + refSize)));
        return fnBuff;
    }
}
