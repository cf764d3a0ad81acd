package utils.map;

import java.util.ArrayList;

import utils.common.ConvertUtil;

public class HisDataHolder {
	private int from;
	private int range;
	private String time;
	private String adrs;
	private String sortNum;
	private boolean search;

	public HisDataHolder(int from, int range, String time, String adrs, String sortNum) {
		super();
		this.from = from;
		this.range = range;
		this.time = time;
		this.adrs = adrs;
		this.sortNum = sortNum;
	}

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAdrs() {
		return adrs;
	}

	public void setAdrs(String adrs) {
		this.adrs = adrs;
	}

	/**
	 * Whether a reverse-geocode lookup has already replaced the point's own address.
	 */
	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	/**
	 * The report times of the point: a single epoch value or the parts of "startTend", zero parts
	 * skipped, as toString reads them.
	 */
	public ArrayList<Long> getTimes() {
		ArrayList<Long> times = new ArrayList<Long>();
		if (time == null)
			return times;
		for (String part : time.split("T")) {
			try {
				long t = Long.parseLong(part.trim());
				if (t > 0l)
					times.add(t);
			} catch (NumberFormatException e) {
				// a part that is not a number carries no time
			}
		}
		return times;
	}
	/**
	 * The time is shown only in the "startTend" form. A single timestamp without "T" gives an
	 * empty time text. Parts are epoch values, and zero parts are skipped.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (time.contains("T")) {
			String[] split = time.split("T");
			long sTime = 0;
			for (int index = 0; index < split.length; index++) {
				sTime = Long.parseLong(split[index]);
				if (sTime > 0l)
					sb.append(ConvertUtil.convertToT(sTime) + "   -");
			}
		}
		String tempTime = new String(sb);
		return "HisDataHolder [from=" + from + ", range=" + range + ", time=" + tempTime + ", adrs=" + adrs
				+ ", sortNum=" + sortNum + "]";
	}
}
