/*
 * Holds profile values for a device: pid, vip and iot flags, a command channel, a telephone
 * number, tid and uptime. The int constants give the two values each of vip, iot and cmd start
 * from or name. Every field starts at a non-null default, so the getters return null only after a
 * setter stores null.
 */
package utils.objects;

/*
 * 存储服务器一些数据
 */
public class ProfileBean {
    public static final int VIP_N = 0;
    public static final int VIP_Y = 1;
    public static final int IOT_N = 0;//关不开
    public static final int IOT_Y = 1;//开
    public static final int CMD_SMS = 0;
    public static final int CMD_SERVER = 1;

    private String pid = "";
    private int vip = VIP_N;
    private int iot = IOT_N;
    /**
     * cmd defaults to CMD_SMS; the setter takes any int and does not check it against the two
     * constants.
     */
    private int cmd = CMD_SMS;
    private String tel = "";
    private String tid = "";
    /**
     * uptime is kept as a String whose default is the text "-1"; nothing here parses it as a
     * number.
     */
    private String uptime = "-1";

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getIot() {
        return iot;
    }

    public void setIot(int iot) {
        this.iot = iot;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Prints every field except uptime.
        return "ProfileBean [pid=" + pid +  ", Vip=" + vip + ", Iot=" + iot +
                ", Cmd=" + cmd +  ", tel=" + tel + ", tid:" + tid + "]";
    }
}
