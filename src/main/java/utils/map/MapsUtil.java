/*
 * Static helpers that draw location history on an AMap: typed point markers, geodesic polylines
 * joining successive points, a frame-cycling walker marker replayed along a route, great-circle
 * distance, and text or asset images turned into marker bitmaps. Static fields carry state between
 * calls: mLastLatlng links calls of addMarkerAndLineToMap, and icons holds the walker frames.
 * initPic_Marker must run before a walker marker is built, and init before start or end
 * descriptors are loaded.
 */
package utils.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.zendatro.jdkids.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import utils.common.LogUtils;

public class MapsUtil {
	private static AssetManager assetManager;
	private static Context appContext;
	private static Bitmap startBit, endBit;
	/**
	 * The single walker marker of a replay; makerDraw destroys it before placing the next
	 * position, so only one is on the map at a time.
	 */
	private static Marker bgMarker;
	/**
	 * Walker frames, one descriptor per walkman entry; null until initPic_Marker runs.
	 */
	private static ArrayList<BitmapDescriptor> icons;
	private static MapsUtil util = new MapsUtil();
	/**
	 * End point of the track being drawn; null means the next addMarkerAndLineToMap call starts a
	 * new track instead of drawing a segment.
	 */
	private static LatLng mLastLatlng;
	private static int[] walkman = { R.drawable.zl1, R.drawable.zl2,
			R.drawable.zl3, R.drawable.zl4, R.drawable.zl5, R.drawable.zl6, };

	private MapsUtil() {
	}

	public static MapsUtil init(Context appContext) {
		MapsUtil.appContext = appContext;
		return util;
	}

	/**
	 * 获取当前地图缩放级别
	 */
	public static float getMapZoom(AMap aMap) {
		CameraPosition cameraPosition = aMap.getCameraPosition();
		return cameraPosition.zoom;
	}

	/**
	 * 步行线条颜色：绿色
	 */
	protected static int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	/**
	 * 车辆线条颜色：绿色
	 */
	protected static int getCarColor() {
		return Color.parseColor("#00ff00");
	}

	/**
	 * 使用Haversine公式，计算经纬度之间的直线距离 ,返回单位米
	 */
	public static int getDistatce(final double lat1, final double lat2,
			final double lng1, final double lng2) {
		// Arguments come as lat1, lat2, lng1, lng2, not as point pairs. R is the earth radius in
		// km, so R*c is km, scaled by 1000 and truncated to whole meters: (0,0) to (1,0) gives c =
		// 0.017453 and 111194 m.
		final int R = 6371;
		final double latDistance = (lat2 - lat1) * Math.PI / 180;
		final double lonDistance = (lng2 - lng1) * Math.PI / 180;
		final double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(lat1 * Math.PI / 180)
				* Math.cos(lat2 * Math.PI / 180)
				* Math.sin(lonDistance / 2)
				* Math.sin(lonDistance / 2);
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		int distance = (int) (R * c * 1000);
		return distance; // convert to meters
	}

	/**
	 * 添加一个marker
	 */
	public static Marker addMarkersToMap(int isEnd, LatLng latlng, int type,
			AMap aMap,  Context context, String str) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.draggable(false);
		markerOptions.title(str + latlng);
		// Clears the track link, so a later addMarkerAndLineToMap call starts a new track and
		// re-centres the camera instead of joining this marker.
		mLastLatlng=null;
		int icon = 0;
		switch (type) {
		case 1:
			icon = R.drawable.point_gps;
			break;

		case 2:
			icon = R.drawable.point_wifi;
			break;

		case 3:
			icon = R.drawable.point_mix;
			break;

		case 4:
			icon = R.drawable.point_cdma;
			break;
		default:
			break;
		}
		// isEnd overrides the source icon: 0 picks the end pin, 1 the start pin, any other value
		// keeps the icon chosen by type.
		if (isEnd == 0) {
			icon = R.drawable.ic_point_his_end;
		} else if (isEnd == 1) {
			icon = R.drawable.ic_point_his_start;
		}
		markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
		Marker marker = aMap.addMarker(markerOptions);
		return marker;
	}

	/**
	 * 初始化小人动态图片
	 */
	public static void initPic_Marker(int n) {
		if (icons == null) {
			icons = new ArrayList<BitmapDescriptor>();
		} else {
			icons.clear();
		}

		// The list is rebuilt on each call, so repeated calls never duplicate frames; list order
		// is the animation frame order.
		for (int i = 0; i < walkman.length; i++) {
			icons.add(BitmapDescriptorFactory.fromResource(walkman[i]));
		}

	}

	/**
	 * 动态添加marker或者line
	 */
	public static Marker addMarkerAndLineToMap(LatLng latLng, int type,
			AMap mAMap, boolean isStop, Context ac, int j) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng).draggable(false)
				.title("" + j + latLng).snippet("" + j + latLng);
		int icon = 0;
		switch (type) {
		case 1:
			icon = R.drawable.point_gps;
			break;

		case 2:
			icon = R.drawable.point_wifi;
			break;

		case 3:
			icon = R.drawable.point_mix;
			break;

		case 4:
			icon = R.drawable.point_cdma;
			break;
		default:
			break;
		}
		markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));

		// The first point of a track only zooms the camera to 18; each later point gets a polyline
		// from the previous one, so n points give n-1 segments, and isStop below cuts the chain.
		if (mLastLatlng == null) {
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
		} else {
			mAMap.addPolyline((new PolylineOptions()).visible(true)
					.geodesic(true).add(mLastLatlng, latLng)
					.color(getWalkColor()).width(getBuslineWidth()));
		}
		Marker marker = mAMap.addMarker(markerOptions);
		mLastLatlng = latLng;
		if (isStop) {
			mLastLatlng = null;
		}
		return marker;
	}

	protected static float getBuslineWidth() {
		return 10;
	}

	/**
	 * 地图位置移动，并且缩放等级
	 */
	public static void animateCameraNO(LatLng latLng, float level,
			AMap mAMap) {
		mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, level));
	}

	/**
	 * 在bitmap上描绘文字
	 */
	public static Bitmap drawText2Bitmap(String text, int picId, Context context) {
		Bitmap src = null;
		try {
			Resources resources = context.getResources();
			float scale = resources.getDisplayMetrics().density;
			LogUtils.wtf("Bitmap", "scale:" + scale);
			src = BitmapFactory.decodeResource(resources, picId);
			// decodeResource may return an immutable bitmap, and a Canvas needs a mutable one, so
			// it is copied; a null config falls back to ARGB_8888 for the copy.
			android.graphics.Bitmap.Config bitmapConfig = src.getConfig();
			if (bitmapConfig == null) {
				bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			}
			src = src.copy(bitmapConfig, true);
			Canvas canvas = new Canvas(src);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			paint.setColor(Color.parseColor("#ff0000"));
			paint.setTextSize((int) (20 * scale));
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// Example: scale 2, a 100x100 image and 40x30 text bounds give width 15, x 30, height
			// 43, y 86-25 = 61.
			int width = (src.getWidth() - bounds.width()) / 4;
			float x =   scale*width;// 根据文字长度有一个适配的算法公式
			int height = (src.getHeight() + bounds.height()) / 3;
			float y = height*scale-src.getWidth()/4;// 同上
			canvas.drawText(text, x, y, paint);
			return src;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据已知的散点，进行线路模拟，拟合
	 */
	public static void markerSourse(ArrayList<LatLng> arr, AMap aMap) {
		ArrayList<LatLng> cambs = null;
		// Each adjacent pair is replayed as start, midpoint, end; fewer than two points draws
		// nothing. Since makerDraw sleeps, n points block the caller about (n-1)*1.5 seconds.
		for (int i = 1; i < arr.size(); i++) {
			if (cambs == null) {
				cambs = new ArrayList<LatLng>();
			} else {
				cambs.clear();
			}
			LatLng startLatlng = arr.get(i - 1);// 首尾
			LatLng endLatlng = arr.get(i);
			LatLng middleP = getMiddleP(startLatlng, endLatlng);
			cambs.add(startLatlng);
			cambs.add(middleP);
			cambs.add(endLatlng);
			makerDraw(cambs, aMap);

		}
	}

	/**
	 * 添加带动态图片的marker，并移动地图
	 */
	public static Marker ainmmakerDraw(LatLng start,
			AMap aMap) {
		MarkerOptions ooPolus = new MarkerOptions();
		ooPolus.icons(icons);
		ooPolus.position(start).title("");
		ooPolus.snippet("");
		// The camera moves to zoom 17 before the marker is added.
		animateCameraNO(start, 17f, aMap);
		Marker marker = aMap.addMarker(ooPolus);
		return marker;
	}

	/**
	 * 只有动画分解时，使用
	 */
	private static void makerDraw(ArrayList<LatLng> cambs, AMap aMap) {
		MarkerOptions ooPolus = new MarkerOptions();
		ooPolus.icons(icons);
		for (int i = 0; i < cambs.size(); i++) {
			if (bgMarker != null) {
				bgMarker.destroy();
			}
			ooPolus.position(cambs.get(i)).title("轨迹");
			bgMarker = aMap.addMarker(ooPolus);

			try {
				// Holds each position 500 ms on the calling thread; an interrupt only cuts that
				// one wait short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private static LatLng getMiddleP(LatLng start, LatLng end) {
		double lat = start.latitude;
		double lng = start.longitude;
		double lat1 = end.latitude;
		double lng1 = end.longitude;
		// Plain average of the coordinates, e.g. (30,120) and (31,121) give (30.5,120.5), not a
		// point on the great circle.
		return new LatLng((lat + lat1) / 2, (lng + lng1) / 2);
	}

	/**
	 * 获取路线开始的标记图
	 */
	protected static BitmapDescriptor getStartBitmapDescriptor() {
		return getBitDes(startBit, "amap_start.png");
	}

	/**
	 * 获取路线结束的标记图
	 */
	protected static BitmapDescriptor getEndBitmapDescriptor() {

		return getBitDes(endBit, "amap_end.png");
	}

	private static BitmapDescriptor getBitDes(Bitmap bitmap, String name) {

		// Fetched lazily from appContext, so init must have run first.
		if (assetManager == null) {
			assetManager = appContext.getResources().getAssets();
		}
		try {
			InputStream inputStream = assetManager.open(name);
			bitmap = BitmapFactory.decodeStream(inputStream);
			bitmap = AMapServicesUtil.zoomBitmap(bitmap, 1f);
			inputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {

		}
		BitmapDescriptor bitmapDes = BitmapDescriptorFactory
				.fromBitmap(bitmap);
		return bitmapDes;
	}
}
