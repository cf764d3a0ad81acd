package com.zendatro.requestParam;

/**
 * What describes a file to upload: the device it belongs to, its name, what it is for (usage,
 * e.g. "voice" or "img") and the kind of message it goes with (src).
 */
public class UploadParam {
    public String deviId;
    public String fn;
    public String usage;
    public String src;
    public String devType;
    public FileEnum share;
}
