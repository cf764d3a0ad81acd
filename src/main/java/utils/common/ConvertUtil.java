/*
 * Converts between a seven-bit weekday mask and a comma-joined list of localized day names, and
 * formats timestamps with shared SimpleDateFormat patterns. Timestamps in seconds are multiplied
 * by 1000 before formatting, while the server and history converters take milliseconds as given.
 */
package utils.common;

import android.content.Context;
import android.content.res.Resources;

import com.zendatro.jdkids.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import linktop.bw.activity.BearApplication;

public class ConvertUtil {

	private static SimpleDateFormat tFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm");
	/**
	 * HH is the 24-hour clock, so 14:00 prints as 14.
	 */
	private static SimpleDateFormat historyfomat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The last field is seconds.
	 */
	private static SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat interactiveFormat = new SimpleDateFormat("MM-dd HH:mm");


	public static String num2day(Context context, int num) {

		LogUtils.e("当前数字", "" + num);
		// Bit 0 is Monday through bit 6 Sunday; higher bits are ignored.
		int week[] = new int[]{0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40};

		StringBuffer day = new StringBuffer();
		Resources resources = context.getResources();

		for (int i = 0; i < 7; i++) {

			//按位与得到对应工作星期
			if ((week[i] & num) == week[i]) {
				//转化成星期字符串
				switch (week[i]) {
					case 0x01:
						day.append(resources.getString(R.string.monday));
						day.append(",");
						break;
					case 0x02:
						day.append(resources.getString(R.string.tuesday));
						day.append(",");
						break;
					case 0x04:
						day.append(resources.getString(R.string.wednesday));
						day.append(",");
						break;
					case 0x08:
						day.append(resources.getString(R.string.thursday));
						day.append(",");
						break;
					case 0x10:
						day.append(resources.getString(R.string.friday));
						day.append(",");
						break;
					case 0x20:
						day.append(resources.getString(R.string.saturday));
						day.append(",");
						break;
					case 0x40:
						day.append(resources.getString(R.string.sunday));
						day.append(",");
						break;
				}

			}

		}
		String str = day.toString();
		int j = str.length();
		// Drops the trailing comma; a mask with no day bits gives an empty string.
		if (j != 0) {
			str = str.substring(0, j - 1);
		}
		return str;
	}

	public static int day2num(Context context, String day) {
		LogUtils.e("当前日期", "" + day);
		StringBuffer is1 = new StringBuffer();
		// is[0] is Sunday and is[6] is Monday, so the joined digits read Sunday first and Monday
		// becomes the least significant bit, matching num2day.
		int[] is = new int[7];

		for (int i = 0; i < 7; i++) {

			is[i] = 0;
		}
		Resources resources = context.getResources();

		//判断星期
		if (day.contains(resources.getString(R.string.monday)))
			is[6] = 1;
		if (day.contains(resources.getString(R.string.tuesday)))
			is[5] = 1;
		if (day.contains(resources.getString(R.string.wednesday)))
			is[4] = 1;
		if (day.contains(resources.getString(R.string.thursday)))
			is[3] = 1;
		if (day.contains(resources.getString(R.string.friday)))
			is[2] = 1;
		if (day.contains(resources.getString(R.string.saturday)))
			is[1] = 1;
		if (day.contains(resources.getString(R.string.sunday)))
			is[0] = 1;

		for (int i : is) {
			is1.append(i);
		}

		LogUtils.e("当前二进制", "" + is1.toString());
		// Monday and Sunday give 1000001, which parses in base 2 to 65, the same mask num2day
		// decodes.
		return Integer.parseInt(is1.toString(), 2);
	}


	public static String convertToDate(long timeStamp) {
		// The input is seconds; multiplying by 1000 gives the milliseconds that Date expects.
		Date d = new Date(timeStamp * 1000);
		String time = dateFormat.format(d);
		return time;
	}

	public static String convertToTime(long timeStamp) {
		Date d = new Date(timeStamp * 1000);
		String time = timeFormat.format(d);
		return time;
	}


	public static String convertToT(long timeStamp) {

		// DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
		return tFormat.format(timeStamp * 1000);
	}

	public static String convertInfoDate(long timeStamp) {

		return dateFormat.format(timeStamp * 1000);
	}

	public static String convertToTimelineDate(long timeStamp) {
		return interactiveFormat.format(timeStamp * 1000);
	}



	public static String convertToServerT(long timeStamp) {
		// The input here is already milliseconds; joining the date and time with T gives the same
		// shape as historyfomat.
		Date d = new Date(timeStamp);
		String date = serverDateFormat.format(d);
		String time = serverTimeFormat.format(d);

		return date + "T" + time;
	}

	public static String convertToHistory(long timeStamp) {
		Date d = new Date(timeStamp);
		String date = serverDateFormat.format(d);
		return date;
	}

	public static String newHistoryDate(long date){
		return serverDateFormat.format(date);
	}

	public static String newTomorrow(Date date){
		return serverDateFormat.format(date);
	}
	public static String convertToSvsHistory(long timeStamp) {
		Date d = new Date(timeStamp);
		String date = historyfomat.format(d);
		return date;
	}

	public static int[] getPhoneToday(){
		Date date = new Date();

		String newdate =serverDateFormat.format(date);

		// Splitting yyyy-MM-dd on the hyphen yields three ints: the year, the month from 1 to 12,
		// and the day of the month.
		String[] split = newdate.split("-");
		int[] newss = new int[split.length];
		for (int i = 0;i<split.length;i++){
			newss[i] =Integer.parseInt(split[i]);
		}

		return newss;
	}

    public static String convert2Date(long timeStamp) {
        Date d = new Date(System.currentTimeMillis());
        String currenttime = tFormat.format(d);

        long currentstamp = d.getTime();
        // Compares in milliseconds against the current time, in either direction.
        long abs = Math.abs(timeStamp * 1000 - currentstamp);
        // A value of -1 seconds is checked first and maps to the obtai string. Otherwise anything
        // within 30 seconds of now maps to mode_just; for example, a stamp 20 s old gives abs
        // 20000.
        if(timeStamp * 1000 == -1000){
            return BearApplication.getInstance().getString(R.string.obtai);
        }else if (abs < 30*1000){
            return BearApplication.getInstance().getString(R.string.mode_just);
        }else{
            return interactiveFormat.format(timeStamp * 1000);
        }
    }

    public static long convert2day(long timeStamp) {
        // Whole days since the epoch, by integer division of seconds by 86400, so 172799 gives 1.
        long day = timeStamp / (60 * 60 * 24);
        return day;
    }

}
