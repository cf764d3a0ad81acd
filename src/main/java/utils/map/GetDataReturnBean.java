/*
 * Pairs the ordered point list with the coordinate-to-reports map from one load. The constructor
 * keeps the references it is given, so later changes to those collections show through the
 * getters.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GetDataReturnBean {
	private LinkedHashMap<LatLng, ArrayList<GetDataBean>> map;
	private ArrayList<LatLng> latLngs;

	public GetDataReturnBean(ArrayList<LatLng> latLngs, LinkedHashMap<LatLng, ArrayList<GetDataBean>> map) {
		this.latLngs = latLngs;
		this.map = map;
	}

	public LinkedHashMap<LatLng, ArrayList<GetDataBean>> getMap() {
		return map;
	}

	public void setMap(LinkedHashMap<LatLng, ArrayList<GetDataBean>> map) {
		this.map = map;
	}

	public ArrayList<LatLng> getLatLngs() {
		return latLngs;
	}

	public void setLatLngs(ArrayList<LatLng> latLngs) {
		this.latLngs = latLngs;
	}

}
