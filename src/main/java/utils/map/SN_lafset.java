/*
 * Mutable holder for one located record: coordinates, an address text, an integer source code and
 * an SEtimeBean carrying start and end time with an id, set through the constructor and changed
 * through setters.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

public class SN_lafset {
	private LatLng latlng;// 经纬度
	private String address;// 地址
	private int from;// 来源
	private SEtimeBean set;// 开始结束时间&id

	/**
	 * Stores the given references as they are, including nulls.
	 */
	public SN_lafset(LatLng latlng, String address, int from, SEtimeBean set) {
		this.latlng = latlng;
		this.address = address;
		this.from = from;
		this.set = set;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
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

	public SEtimeBean getSet() {
		return set;
	}

	public void setSet(SEtimeBean set) {
		this.set = set;
	}
}
