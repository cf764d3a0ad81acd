package utils.objects;

import java.io.Serializable;

/**
 * One entry of the chat time line with a watch: a text, a voice clip or a command record.
 * cmd is the kind of entry, by who sent it, token the server's tag of the entry, fn/ref the
 * voice file's name and reference, len the clip length in seconds (as text), ts the time in ms.
 * smsToken tags a message sent to the watch, isRead its read/reached label.
 * sendFailer marks an entry whose send (or download) failed, needProgress one still in transfer.
 */
public class TimeLineBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cmd;
    private String by;
    private String token;
    private String fn;
    private String ref;
    private String len;
    private String text;
    private String smsToken;
    private String isRead;
    private long ts;
    private boolean sendFailer;
    private boolean needProgress;

    public TimeLineBean() {
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isSendFailer() {
        return sendFailer;
    }

    public void setSendFailer(boolean sendFailer) {
        this.sendFailer = sendFailer;
    }

    public boolean isNeedProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    @Override
    public String toString() {
        return "TimeLineBean [cmd=" + cmd + ", by=" + by + ", token=" + token + ", fn=" + fn
                + ", ref=" + ref + ", len=" + len + ", text=" + text + ", smsToken=" + smsToken
                + ", isRead=" + isRead + ", ts=" + ts + ", sendFailer=" + sendFailer
                + ", needProgress=" + needProgress + "]";
    }
}
