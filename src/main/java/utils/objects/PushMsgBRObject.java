/*
 * Serializable holder for one message record: pid is fixed by the constructor, while the other
 * string fields and the timestamp are filled through setters and stay null, or 0 for ts, until
 * set. No field is checked or parsed, so isread and len are kept as the text given.
 */
package utils.objects;

import java.io.Serializable;

public class PushMsgBRObject implements Serializable {

    /**
     * Fixed at 1; changing it makes instances serialized before the change fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private final String pid;
    private String cmd;
    private String by;
    private String token;
    private String fn;
    private String ref;
    private String len;
    private String isread;
    private String text;
    private long ts;
    /**
     * Java serialization of this object succeeds only if the LocBean held here is itself
     * serializable or null.
     */
    private LocBean locBean;
    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public PushMsgBRObject(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getCmd() {
        return cmd;
    }

    public LocBean getLocBean() {
        return locBean;
    }

    public void setLocBean(LocBean locBean) {
        this.locBean = locBean;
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

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
