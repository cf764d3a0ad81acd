package utils.map;

import java.util.ArrayList;

/**
 * What the history map knows about one track marker: its source, accuracy, report times and
 * address. The address starts as the one the track point came with; isSearch tells whether a
 * reverse-geocode lookup has already replaced it.
 */
public class HolderMap {
	private int from;// 来源
	private int range;// 精度
	private ArrayList<Long> times;// 上报时间戳
	private String address;
	private boolean search;

	/**
	 * Takes the point's time text apart: a single epoch-seconds value or "startTend", where zero
	 * parts are skipped, as in GetDataBean.toString.
	 */
	public HolderMap(GetDataBean bean) {
		this.from = bean.getFrom();
		this.range = bean.getRange();
		this.address = bean.getAddress();
		this.times = new ArrayList<Long>();
		String time = bean.getTime();
		if (time != null) {
			for (String part : time.split("T")) {
				try {
					long t = Long.parseLong(part.trim());
					if (t > 0l)
						times.add(t);
				} catch (NumberFormatException e) {
					// a part that is not a number carries no time
				}
			}
		}
	}

	public int getFrom() {
		return from;
	}

	public int getRange() {
		return range;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}
}
