/*
 * Abstract base for map screens that draws on the second MapView in the shared base layout: the
 * view with id map is hidden, and the view with id maps is shown and used. It creates a
 * GeocodeSearch and registers itself for geocode, map-click and marker-click callbacks, lets
 * subclasses lay their own view over the map through addView, and forwards the activity lifecycle
 * to the MapView. Subclasses such as LogsSysMapsActivity supply onLocationChanged and
 * onRegeocodeSearched and reach the map and geocoder through getAmap and getGeocoderSearch.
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

public abstract class MapsActivity extends BaseActivity implements AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private MapView mapView;
    protected GeocodeSearch geocoderSearch;
    private View contentView;//内容View
    private FrameLayout layout_mapadd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initView looks up its views, and the
        // geocoder must exist before any subclass queries it.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_map_base);
        initGeoSearch();
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        layout_mapadd = (FrameLayout) findViewById(R.id.layout_mapadd);
        // Only one of the two map views stays visible, so the hidden one is never initialised
        // here.
        findViewById(R.id.map).setVisibility(View.GONE);
        mapView = (MapView) findViewById(R.id.maps);
        mapView.setVisibility(View.VISIBLE);
        // Passing the saved state here lets the map restore itself, and getMap is called only
        // after this.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    protected void setChildLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(resId, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentView.setLayoutParams(params);
        // Removing the background leaves the map visible wherever the inflated layout draws
        // nothing.
        contentView.setBackgroundDrawable(null);
        // Without the overlay container, the inflated view is silently dropped.
        if (layout_mapadd != null) layout_mapadd.addView(contentView);
    }

    private void initMap() {
        // This guard sets up aMap and its click listeners only once.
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

    //在地图上层添加子布局
    public void addView(int i, int layoutId) {
        setChildLayout(layoutId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle step is passed on to the MapView, as the AMap SDK requires.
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
        // aMap must be non-null here, which initMap ensures once onCreate has run.
        aMap.clear();
        mapView.onDestroy();
    }

    /**
     * 以一个坐标点响应逆地理编码
     *
     * @param latLonPoint 坐标点
     */
    public void getAddrFromLatLngPoint(Context context, LatLonPoint latLonPoint) {
        showWaitDialog(context, R.string.waiting);
        LogUtils.e("响应逆地理编码", "响应逆地理编码");
        // Uses a 100 m search radius; the address comes back later through onRegeocodeSearched
        // while the wait dialog is showing.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        getGeocoderSearch().getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    public void showWaitDialog(Context context, int resId) {
        // The dialog is built on first use and then reused; the context parameter is not used for
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(resId));
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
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
