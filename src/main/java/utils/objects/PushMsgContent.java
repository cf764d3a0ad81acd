package utils.objects;

/**
 * Content of one push message. title, des (the push's "description"), id (the device id),
 * cb ("status:operation:tk") and f come from the push JSON; status, operation and tk are the
 * three parts of cb.
 */
public class PushMsgContent {
    private String title;
    private String des;
    private String id;
    private String cb;
    private String f;
    private String status;
    private String operation;
    private String tk;

    public PushMsgContent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    @Override
    public String toString() {
        return "PushMsgContent [title=" + title + ", des=" + des + ", id=" + id + ", cb=" + cb
                + ", f=" + f + ", status=" + status + ", operation=" + operation + ", tk=" + tk + "]";
    }
}
