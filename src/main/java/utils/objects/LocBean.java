/*
 * Serializable record of one location report from a device. It holds when the report was taken,
 * the coordinates, battery, address, source channel, accuracy, network type and device id. It can
 * also hold a command, a recording file path and a token. Most fields are public and also have
 * getters and setters, so callers may use either; isplayed and isSearch are private and reachable
 * only through their accessors. The string constants hold key names, and most equal the matching
 * field names, but ADDR is "addr" while the field is address.
 */
package utils.objects;

import java.io.Serializable;

public class LocBean implements Serializable{
    /**
     * serialVersionUID is fixed at 1, so adding or removing fields alone does not break reading
     * older serialized instances: fields missing from the stream take default values, and fields
     * unknown to the class are dropped.
     */
    private static final long serialVersionUID = 1L;
    public long timestamp;//采集时间
    public double longitude;//经度
    public double latitude;//纬度
    public int battery;//电量
    public String address;//位置
    public int from;//来自于什么通道：wifi, lbs, gps...
    public int range;//精度
    public int net;//网络类型
    public String deviceid;// 设备id
    public String cmd;
    public String recordFile;//如果是录音文件，需保存在本地地址
    public String token;//唯一条信息TAG

    /**
     * Neither isplayed nor isSearch is set by a constructor; both start false and change only
     * through their setters.
     */
    private boolean isplayed = false;
    private boolean isSearch;
    /**
     * corrected has no accessor and is absent from toString, so it is read and written only as a
     * public field.
     */
    public boolean corrected;//GPS坐标已纠偏

    public static final String CMD = "cmd";
    public static final String TIME = "timestamp";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String BAT = "battery";
    public static final String ADDR = "addr";
    public static final String SIGNAL_FROM = "from";
    public static final String RANGE = "range";
    public static final String NET = "net";
    public static final String TK = "token";

    public LocBean() {
    }

    /**
     * Parameters run longitude then latitude, and callers must pass them in that order. cmd,
     * recordFile and token stay null with this constructor.
     */
    public LocBean(long timestamp, double longitude, double latitude, int battery, String address, int from, int range,String deviceid,int net) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;
        this.net = net;
    }

    /**
     * Same as the nine-argument constructor but also sets cmd; recordFile and token still stay
     * null.
     */
    public LocBean(long timestamp, double longitude, double latitude, int battery, String address, int from, int range, String deviceid, String cmd,int net) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;
        this.cmd = cmd;
        this.net = net;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        this.isSearch = search;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    @Override
    public String toString() {
        // The label reads LocationBean, and net and corrected are not printed.
        return "LocationBean [timestamp=" + timestamp + ", longitude=" + longitude + ", latitude=" + latitude
                + ", battery=" + battery + ", address=" + address + ", from=" + from + ", range=" + range
                +", deviceid="+deviceid+", cmd="+cmd + ", recordFile="+recordFile
                + ", token="+ token + ", isplayed="+isplayed + ", isSearch="+isSearch+ "]";
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isIsplayed() {
        return isplayed;
    }

    public void setIsplayed(boolean isplayed) {
        this.isplayed = isplayed;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }
}
