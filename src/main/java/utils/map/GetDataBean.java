/*
 * Holds one location report for display: time string, source, range, address and sequence number.
 * The coordinate stays null until setLatLng fills it.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

import utils.common.ConvertUtil;

public class GetDataBean {
	private String time;// 上报时间戳 "时间戳T时间戳"
	private int from;
	private String address;
	private int range;
	private int sN;// 顺序标号
	private LatLng latLng;

	public GetDataBean(String time, int from, int range, String address, int sN) {
		this.time = time;
		this.from = from;
		this.range = range;
		this.address = address;
		this.sN = sN;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getsN() {
		return sN;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A time without "T" is one epoch value. Otherwise each nonzero part is formatted and
		// followed by "   -", e.g. "0T500" shows only 500. A part that is not a number throws
		// NumberFormatException.
		if (!time.contains("T")) {
			return "[time=" + ConvertUtil.convertToT(Long.parseLong(time)) + ", sN=" + sN + "]";
		}
		String[] split = time.split("T");
		long sTime = 0;
		for (int index = 0; index < split.length; index++) {
			sTime = Long.parseLong(split[index]);
			if (sTime > 0l)
				sb.append(ConvertUtil.convertToT(sTime) + "   -");
		}
		return "[time=" + new String(sb) + ", sN=" + sN + "]";
	}

	public void setsN(int sN) {
		this.sN = sN;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
