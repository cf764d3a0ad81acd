package com.zendatro.requestParam;

/**
 * What identifies a file to download: the device it belongs to, its name, its reference (the
 * "r" the upload answered) and the kind of message it came with (src).
 */
public class DownloadParam {
    public String deviId;
    public String fn;
    public String r;
    public String src;
    public String devType;
    public FileEnum share;

    @Override
    public String toString() {
        return "DownloadParam[" + deviId + ", " + fn + ", " + r + ", " + src + ", " + share + "]";
    }
}
