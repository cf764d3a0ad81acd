/*
 * Holds one alarm's hour, minute, seven-character weekday mask, label, ringtone and on/off state
 * as a data-binding observable that can also travel in a Parcel. Static helpers convert it to and
 * from the device-side DevAlarm, which keeps the time as a four-digit HHmm string and the weekdays
 * as an integer bitmask. Other helpers build display text for the repeat days and a 12-hour time.
 * Each setter notifies its own binding property id so bound views refresh.
 */
package utils.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zendatro.csslibrary.DevAlarm;
import com.zendatro.jdkids.R;

import java.util.Calendar;
import java.util.Locale;

import utils.common.TextSpanUtils;

public class AlarmClock extends BaseObservable implements Parcelable {

    public static final String KEY = AlarmClock.class.getSimpleName();

    /**
     * Rebuilds instances through the private Parcel constructor, which must read fields in the
     * same order writeToParcel writes them.
     */
    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    private int hour;// 定时小时
    private int minute;// 定时分钟
    /**
     * Weekday mask of '0' and '1' characters. The conversion helpers treat it as the seven-digit
     * binary form of the device's dol value.
     */
    private String weeks;
    private String tag;
    private int ringtone;
    private boolean enable;


    public AlarmClock() {
    }

    public AlarmClock(int hour, int minute, String weeks, String tag, int ringtone, boolean enable) {
        this.hour = hour;
        this.minute = minute;
        this.weeks = weeks;
        this.tag = tag;
        this.ringtone = ringtone;
        this.enable = enable;
    }

    /**
     * The read order must match writeToParcel exactly: hour, minute, weeks, tag, ringtone, then
     * enable as one byte where any nonzero value means true.
     */
    private AlarmClock(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        weeks = in.readString();
        tag = in.readString();
        ringtone = in.readInt();
        enable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(weeks);
        dest.writeString(tag);
        dest.writeInt(ringtone);
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    @Bindable
    public int getHour() {
        return hour;
    }

    /**
     * Each setter passes a fixed property id to notifyPropertyChanged. Views bound to the matching
     * getter refresh only if that id is the one the binding layer assigned to the property.
     */
    public void setHour(int hour) {
        this.hour = hour;
        notifyPropertyChanged(9);
    }

    @Bindable
    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
        notifyPropertyChanged(16);
    }

    @Bindable
    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
        notifyPropertyChanged(30);
    }

    @Bindable
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        notifyPropertyChanged(28);
    }

    @Bindable
    public int getRingtone() {
        return ringtone;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
        notifyPropertyChanged(25);
    }

    @Bindable
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        notifyPropertyChanged(8);
    }

    @Override
    public String toString() {
        return "AlarmClock{" +
                "hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", weeks='" + weeks + '\'' +
                ", tag='" + tag + '\'' +
                ", ringtone=" + ringtone +
                ", enable=" + enable +
                '}';
    }

    /**
     * Uses the current hour and minute, no repeat days, ringtone 0, enabled, and a fixed default
     * label.
     */
    public static AlarmClock getDefault() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new AlarmClock(hour, minute, "0000000", "闹钟", 0, true);
    }

    /**
     * Expects time to start with four digits in HHmm form: "0730" gives hour 7 and minute 30, and
     * a shorter or non-numeric string throws. dol is written in binary and left-padded to seven
     * characters, so 5 becomes "101" and then "0000101". A dol above 127 has more than seven
     * binary digits and gets no padding.
     */
    public static AlarmClock devAlarm2This(DevAlarm devAlarm) {
        String time = devAlarm.getTime();
        int alarmHour = Integer.parseInt(time.substring(0, 2));
        int alarmMinute = Integer.parseInt(time.substring(2, 4));
        AlarmClock alarmClock = new AlarmClock();
        alarmClock.setHour(alarmHour);
        alarmClock.setMinute(alarmMinute);
        alarmClock.setRingtone(devAlarm.getMussicID());
        String weeks = Integer.toBinaryString(devAlarm.getDol());
        StringBuilder weekBuilder = new StringBuilder();
        int frontZeroCount = 7 - weeks.length();
        for (int i = 0; i < frontZeroCount; i++)
            weekBuilder.append(0);
        weekBuilder.append(weeks);
        alarmClock.setWeeks(weekBuilder.toString());
        alarmClock.setEnable(devAlarm.isStart());
        alarmClock.setTag(devAlarm.getNote());
        Log.e(KEY, alarmClock.toString());
        return alarmClock;
    }

    public static DevAlarm this2DevAlarm(AlarmClock alarm) {
        int ringTone = alarm.getRingtone();
        // Hour and minute are zero-padded to two digits each, so 7:05 becomes "0705", the form
        // devAlarm2This splits back apart.
        String time = String.format(Locale.getDefault(), "%1$02d%2$02d", alarm.getHour(), alarm.getMinute());
        // The mask is parsed as base 2: "0011111" becomes 31 and "0000101" becomes 5. Any
        // character other than '0' or '1' throws NumberFormatException.
        int dol = Integer.valueOf(alarm.getWeeks(), 2);
        String note = alarm.getTag();
        boolean start = alarm.isEnable();
        DevAlarm devAlarm = new DevAlarm(ringTone, time, dol, note, start);
        Log.e(KEY, devAlarm.toString());
        return devAlarm;
    }

    /**
     * Three masks have fixed texts: "0011111", "0000000" and "1111111". Any other mask is read
     * from its last character to its first, and a '1' at index i picks entry length - i - 1 of the
     * repeat list, with the prefix character stripped, followed by a space. With a seven-entry
     * list, "0000101" picks entry 0 (i = 6) and then entry 2 (i = 4). The result begins with the
     * prefix and ends with a space.
     */
    public static String getWeekDesc(Context context, String weeks) {
        Log.e(KEY, weeks);
        switch (weeks) {
            case "0011111":
                return context.getResources().getString(R.string.alarm_weekdays);
            case "0000000":
                return context.getResources().getString(R.string.alarm_once);
            case "1111111":
                return context.getResources().getString(R.string.alarm_everyday);
            default:
                String[] weekStrings = context.getResources().getStringArray(R.array.select_repeat_list);
                StringBuilder repeatBuilder = new StringBuilder();
                repeatBuilder.append("周");

                char[] weekResult = weeks.toCharArray();
                for (int i = weekResult.length - 1; i >= 0; i--) {
                    if (weekResult[i] == '1') {
                        repeatBuilder.append(weekStrings[weekStrings.length - i - 1].replace("周", ""));
                        repeatBuilder.append(" ");
                    }
                }
                return repeatBuilder.toString();
        }
    }

    public static String get12fTime(int hour, int minute) {
        // Hour 12 counts as morning and is shown as 12, while 13 becomes 01 in the afternoon. Hour
        // 0 stays 00 in the morning. The input is the 24-hour value the class stores.
        boolean isAm = hour <= 12;
        String dawn = isAm ? "上午" : "下午";
        hour = isAm ? hour : hour - 12;
        return String.format(Locale.getDefault(), "%1$s %2$02d:%3$02d", dawn, hour, minute);
    }

    public static SpannableStringBuilder get12fTimeSpan(int hour, int minute) {
        String time = get12fTime(hour, minute);
        // Uses the same boundary as get12fTime, where above 12 is afternoon, so the marker passed
        // to getSpanString is the one that appears in the time text.
        String dawn = hour > 12 ? "下午" : "上午";
        return TextSpanUtils.getSpanString(time, dawn, 0, 16);
    }
}
