package utils.objects;

/**
 * One bill (order) as stored in the bill table: its number, the device it pays for (pid), its
 * state, a description (info), the months bought, the date and the paying account.
 * A null value, or a state of -1, is left out when the row is written.
 */
public class BillInfoBean {
    private String no;
    private String pid;
    private int state = -1;
    private String info;
    private String month;
    private String date;
    private String account;

    public BillInfoBean() {
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * @return the bill's state, or -1 when it is not set
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "BillInfoBean [no=" + no + ", pid=" + pid + ", state=" + state + ", info=" + info
                + ", month=" + month + ", date=" + date + ", account=" + account + "]";
    }
}
