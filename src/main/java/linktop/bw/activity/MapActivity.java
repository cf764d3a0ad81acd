/*
 * Abstract base for map screens: it sets a base layout holding an AMap MapView and an overlay
 * FrameLayout, creates a GeocodeSearch whose callbacks come back to this activity, and registers
 * itself for map and marker clicks. Subclasses call addView to put their own layout over the map,
 * use getAmap and getGeocoderSearch, and implement onLocationChanged and onRegeocodeSearched. The
 * MapView's lifecycle calls are forwarded from the activity's own, and a shared ProgressDialog can
 * be shown while an address lookup runs.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.jdkids.R;

import utils.common.LogUtils;

public abstract class MapActivity extends BaseActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    public MapView mapView;
    protected GeocodeSearch geocoderSearch;
    private View contentView;//内容View
    private FrameLayout layout_mapadd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call super.onCreate first, so aMap, geocoderSearch and layout_mapadd exist
        // before their own setup runs.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_map_base);
        initGeoSearch();
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        layout_mapadd = (FrameLayout) findViewById(R.id.layout_mapadd);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    protected void setChildLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the match-parent params are set by hand.
        contentView = inflater.inflate(resId, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentView.setLayoutParams(params);
        contentView.setBackgroundDrawable(null);
        // If the base layout lacks the overlay container, the child view is created but never
        // attached.
        if (layout_mapadd != null) layout_mapadd.addView(contentView);
    }

    private void initMap() {
        // The null check means repeated calls keep the first map and its listeners.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
        }
    }

    public AMap getAmap() {
        return aMap;
    }

    public GeocodeSearch getGeocoderSearch() {
        return geocoderSearch;
    }

    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    public FrameLayout getMainLayout() {
        return layout_mapadd;
    }

    /**
     * The first argument is ignored; only layoutId is used.
     */
    public void addView(int i, int layoutId) {
        setChildLayout(layoutId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears markers and overlays before the MapView itself is destroyed.
        aMap.clear();
        mapView.onDestroy();
    }

    /**
     * 以一个坐标点响应逆地理编码
     *
     * @param latLonPoint 坐标点
     */
    public void getAddrFromLatLngPoint(Context context, LatLonPoint latLonPoint) {
        // The dialog stays up until hideDialog is called, and the result arrives later and
        // asynchronously in onRegeocodeSearched.
        showWaitDialog(context, R.string.waiting);
        LogUtils.e("响应逆地理编码", "响应逆地理编码");
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        getGeocoderSearch().getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    public void showWaitDialog(Context context, int resId) {
        if (progressDialog == null) {
            // The dialog is created once with the activity rather than the context argument and is
            // then reused; only its message changes between calls.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(resId));
        // A failure to show, such as when the activity is no longer running, is logged instead of
        // thrown.
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }
    }

    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }


    @Override
    public abstract void onLocationChanged(AMapLocation aMapLocation);

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public abstract void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i);
}
