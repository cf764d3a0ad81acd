/*
 * Holds one message record for a device, stored through the LitePalSupport base and also
 * Java-serializable, with location, battery and voice-record fields alongside the text and
 * command. Static helpers turn a seconds timestamp into a display label. Two further helpers use
 * the cmd value "record" and whether the file at the path built from fn exists to decide whether a
 * recording must be fetched again or can be played. The class also implements data binding's
 * Observable by hand. The callback registry is created when the first listener is added, and the
 * remove and notify methods do nothing before that.
 */
package utils.objects;

import android.content.Context;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import com.zendatro.jdkids.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import utils.common.Config;
import utils.common.Utils;

public class DynamicMessage extends LitePalSupport implements Observable, Serializable {
    private int id;// 消息的ID
    private String token; //每条消息的Token
    private String by; //消息来自哪里
    private String pid;//设备Pid
    private String text;//文字信息
    private long ts;//时间
    private String cmd;//命令
    /**
     * Besides its own meaning, fn names the recording file: isNeedReload and isCanPlayRecord both
     * build the file path from Config.recordPath and this value.
     */
    private String fn;//指令序列号
    private String ref;//唯一条信息TAG
    private String len;//录音时长
    /**
     * Only isNeedReload reads this flag: while it is true, a missing record file does not count as
     * needing a reload.
     */
    private boolean downloading;//是否是下载中

    private int from;//来自于什么通道：wifi, lbs, gps...
    private int range;//精度
    private double longitude;//经度
    private double latitude;//纬度
    private int battery;//电量
    private String address;//位置

    /**
     * Marked transient and ignored, so neither Java serialization nor LitePal stores the listener
     * registry; a deserialized instance starts with a null registry and rebuilds it on the first
     * addOnPropertyChangedCallback.
     */
    @Column(ignore = true)
    private transient PropertyChangeRegistry mCallbacks;

    /**
     * Date patterns used by getTime; the ignore marker keeps them out of the stored columns.
     */
    @Column(ignore = true)
    private static final String PATTERN_YEAR = "yyyy/MM/dd";

    /**
     * SimpleDateFormat copies characters that are not ASCII letters literally, so only HH:mm is
     * replaced by the hour and minute.
     */
    @Column(ignore = true)
    private static final String PATTERN_TODAY = "今天 HH:mm";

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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        // Lists every stored field but not the callback registry.
        return "DynamicMessage{" +
                "id=" + id +
                ", token='" + token + '\'' +
                ", by='" + by + '\'' +
                ", pid='" + pid + '\'' +
                ", text='" + text + '\'' +
                ", ts=" + ts +
                ", cmd='" + cmd + '\'' +
                ", fn='" + fn + '\'' +
                ", ref='" + ref + '\'' +
                ", len='" + len + '\'' +
                ", downloading=" + downloading +
                ", from=" + from +
                ", range=" + range +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", battery=" + battery +
                ", address='" + address + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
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

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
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

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Needs a Context to reach the two string-array resources; the lookup of cmd itself is done by
     * Utils.getLocalString.
     */
    public static String getTitleByCmd(Context context, String cmd) {
        return Utils.getLocalString(context, cmd, R.array.origin_cmd, R.array.local_cmd);
    }

    /**
     * Takes ts in seconds and multiplies by 1000 before formatting. The year and day of year are
     * compared, so only the current calendar day reads as today and only the previous calendar
     * day reads as yesterday. Example: today 15th, ts on the 14th
     * gives yesterday, ts on the 15th gives today HH:mm, otherwise yyyy/MM/dd.
     */
    public static String getTime(long ts) {
        // Starts with the full-date pattern; only the today branch below switches it.
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_YEAR);
        ts *= 1000;
        //得到当前时间
        Calendar current = Calendar.getInstance();
        // Cloned before add so current still reads today; Calendar.add also rolls the year back,
        // so on the first day of a year, yesterday is the last day of the previous year.
        Calendar yesterday = (Calendar) current.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        //获取今天的日
        int today = current.get(Calendar.YEAR) * 1000 + current.get(Calendar.DAY_OF_YEAR);
        int lastDay = yesterday.get(Calendar.YEAR) * 1000 + yesterday.get(Calendar.DAY_OF_YEAR);
        //重置日历为指定时间
        current.setTimeInMillis(ts);
        //获取指定时间的日
        int timeDay = current.get(Calendar.YEAR) * 1000 + current.get(Calendar.DAY_OF_YEAR);
        if (today == timeDay) {
            // No return here: the today case falls through to the shared format call below with
            // the changed pattern.
            sdf.applyPattern(PATTERN_TODAY);
        } else if (lastDay == timeDay) {
            return "昨天";
        }
        // DateFormat.format(Object) accepts the Long as milliseconds since the epoch and formats
        // it in the default time zone, the same one the Calendar comparison used.
        return sdf.format(ts);
    }

    /**
     * Returns true only for a "record" message that is not downloading and whose file is absent;
     * any other cmd returns false without touching the file system.
     */
    public static boolean isNeedReload(DynamicMessage dm) {
        if ("record".equals(dm.getCmd())) {
            String filePath = Config.getAppFilePath(Config.recordPath, dm.getFn());
            File file = new File(filePath);
            if (!dm.isDownloading() && !file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isNeedReload, this ignores the downloading flag: for a "record" message, the result
     * is file existence alone.
     */
    public static boolean isCanPlayRecord(DynamicMessage dm) {
        if (!"record".equals(dm.getCmd())) {
            return false;
        }
        String filePath = Config.getAppFilePath(Config.recordPath, dm.getFn());
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /*
     属性控制回调的使用实现类。
     */

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // The lock covers the lazy creation, so two first adds on different threads create one
        // registry between them.
        synchronized (this) {
            if (mCallbacks == null) {
                mCallbacks = new PropertyChangeRegistry();
            }
        }
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            // A null registry means no listener was ever added here, so there is nothing to
            // remove.
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.remove(callback);
    }

    /**
     * Passes field id 0, which data binding treats as a change to every property.
     */
    public void notifyChange() {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.notifyCallbacks(this, 0, null);
    }

    /**
     * fieldId is passed through to each registered callback; before any listener is added, the
     * call does nothing.
     */
    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.notifyCallbacks(this, fieldId, null);
    }
}
