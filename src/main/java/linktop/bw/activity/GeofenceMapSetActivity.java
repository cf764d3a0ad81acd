/*
 * Lets the user place a circular geofence on the map, size its radius and hand it to
 * GeofenceEditActivity, or view and then edit an existing one. The type extra on the starting
 * intent picks the mode. Add starts a one-shot device location fix. Show loads a GeofenceBean
 * read-only and adds a toolbar button that toggles editing. Map clicks, location fixes and search
 * results all go through setGeofencePostion, which moves the marker and circle, recentres the
 * camera and requests reverse geocoding; onRegeocodeSearched then fills in the address. The seek
 * bar drives changeGeoRadius, which keeps geoRadius, the circle, the label and the bean's radius
 * in step.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.interfaces.OnResultListener;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.objects.GeofenceBean;

public class GeofenceMapSetActivity extends MapsActivity implements
        View.OnClickListener, LocationSource {

    /**
     * Keys for the extras this screen sends to GeofenceEditActivity; the type and bean keys are
     * also read from the intent that starts this screen.
     */
    public static final String EXTRA_LAT = "geo_latitude";
    public static final String EXTRA_LNG = "geo_longitude";
    public static final String EXTRA_ADDR = "geo_addr";
    public static final String EXTRA_RADIUS = "geo_radius";
    public static final String EXTRA_TYPE_GEOFENCE = "type_geofence";
    public static final String EXTRA_GEOFENCEBEAN = "geofence_bean";
    /**
     * Result code that, when it comes back from the edit screen, closes this screen as well.
     */
    public static final int RESULT_CODE_EDIT_FINISH = 500;
    private static final int REQUEST_CODE_SEARCH_ADDR = 1;
    private static final int REQUEST_CODE_EDIT_GEOFENCE = 2;
    //设置电子围栏类型
    public static final int TYPE_GEOFENCE_UPDATE = 0;
    /**
     * When the type extra is absent, initIntent falls back to this add mode.
     */
    public static final int TYPE_GEOFENCE_ADD = 1;
    public static final int TYPE_GEOFENCE_SHOW = 2;
    private LatLng geofencePosition;
    /**
     * Starting radius in metres, used for the initial label and for every newly drawn circle.
     */
    private int DEFAULT_RADIUS = 500;
    private Circle geoCircle;
    private Marker locMarker;
    private LinearLayout mSearchTv;
    private String geoAddr = "";
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView mAddrTv;
    private SeekBar mSeekBarRadius;
    private TextView mRadiusTv;
    private Button mBtnSetGeofence;
    /**
     * Current radius in metres; getCameraZoom buckets it to pick the zoom level.
     */
    private int geoRadius = DEFAULT_RADIUS;
    /**
     * Last zoom applied. It starts at 0, below every value getCameraZoom returns, so the first
     * non-forced camera move still animates.
     */
    private float currZoom;
    /**
     * Non-null only in show and update modes; the position, radius and address setters write
     * through to it, so the update request sends the edited values.
     */
    private GeofenceBean geofenceBean;
    private int geoType;
    /**
     * Set by ToolRightClickListener on the first tap of the edit button and cleared only after a
     * successful update.
     */
    protected boolean isEdit;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        addView(2, R.layout.activity_geofence_map_set);
        initToolBar();
        setAmap();
        initView();
        // Runs after initView because show mode hides views and updates the radius label that
        // initView looked up.
        initIntent();
        // Only add mode asks for the device location; show mode starts from the stored centre
        // instead.
        if (geoType == TYPE_GEOFENCE_ADD) {
            initLocationManager();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        geoType = intent.getIntExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
        if (geoType == TYPE_GEOFENCE_SHOW) {
            geofenceBean = (GeofenceBean) intent.getSerializableExtra(EXTRA_GEOFENCEBEAN);
            setUnEditable();
            setViewValue();
            setToolbar(1,0,getString(R.string.edit),new ToolRightClickListener());
        }
    }

    private void setViewValue() {
        if (geofenceBean != null) {
            // addMarkerAndCircle draws the circle at DEFAULT_RADIUS; changeGeoRadius below then
            // resizes it to the stored radius.
            addMarkerAndCircle(geofenceBean.getLatitude(), geofenceBean.getLongitude());
            // The marker and circle now exist, so this call moves them, recentres the camera and
            // requests the address again.
            setGeofencePostion(geofenceBean.getLatitude(), geofenceBean.getLongitude(), true);
            changeGeoRadius(geofenceBean.getRadius());
        }
    }

    private void setUnEditable() {
        mSearchTv.setVisibility(View.GONE);
        mSeekBarRadius.setVisibility(View.GONE);
        mBtnSetGeofence.setText(R.string.show);
    }

    private void setEditable() {
        mSearchTv.setVisibility(View.VISIBLE);
        mSeekBarRadius.setVisibility(View.VISIBLE);
        mBtnSetGeofence.setText(R.string.edit);
        // The seek bar holds radius minus 100, matching onProgressChanged, so a stored 350 m puts
        // the bar at 250. If the progress changes, the listener maps it back to the same radius.
        mSeekBarRadius.setProgress(geofenceBean.getRadius()-100);
    }

    private void initToolBar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.geofence), null);
    }

    private void setAmap() {
        getAmap().getUiSettings().setZoomControlsEnabled(false);
    }

    private void initLocationManager() {
        // Enabling the location layer makes the map call activate, which starts the single
        // location request.
        getAmap().setLocationSource(this);// 设置定位监听
        getAmap().getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        getAmap().setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    private void initView() {
        mSearchTv = (LinearLayout) findViewById(R.id.search_ll);
        mSearchTv.setOnClickListener(this);
        mBtnSetGeofence = (Button) findViewById(R.id.btn_set_geofence);
        mBtnSetGeofence.setOnClickListener(this);
        mAddrTv = (TextView) findViewById(R.id.tv_addr);
        mRadiusTv = (TextView) findViewById(R.id.tv_radius);
        mRadiusTv.setText(String.format(getString(R.string.georadius), DEFAULT_RADIUS));
        mSeekBarRadius = (SeekBar) findViewById(R.id.seekBar_radius);
        mSeekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Progress is offset by 100 so the smallest radius is 100 m: progress 0 gives 100
                // m and progress 400 gives 500 m.
                changeGeoRadius(arg1 + 100);
            }
        });
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null listener means deactivate has run, so late fixes are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // On the first fix this draws the marker and circle; the next call then finds them
                // present, moves them to the same point and recentres.
                addMarkerAndCircle(amapLocation.getLatitude(), amapLocation.getLongitude());
                setGeofencePostion(amapLocation.getLatitude(), amapLocation.getLongitude(), true);
            } else {
                ToastUtil.show(this, R.string.locfail);
            }
        }
    }

    /**
     * 根据经纬度设置坐标蓝点和默认半径
     */
    private void addMarkerAndCircle(double lat, double lon) {
        // Each call adds a new marker and circle and overwrites locMarker and geoCircle; the
        // address arrives later in onRegeocodeSearched.
        LatLng loc = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(loc);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.point));
        locMarker = getAmap().addMarker(markerOptions);

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(loc);
        circleOptions.radius(DEFAULT_RADIUS);
        circleOptions.strokeColor(getResources().getColor(R.color.crl_stoke));
        circleOptions.fillColor(getResources().getColor(R.color.crl_fill));
        circleOptions.strokeWidth(8f);
        geoCircle = getAmap().addCircle(circleOptions);
        //根据经纬度获取地址
        getAddrFromLatLngPoint(this, new LatLonPoint(lat, lon));
    }

    @Override
    public void onMapClick(LatLng loc) {
        // Clicks are ignored in show mode; in add and update modes they move the centre.
        if (geoType != TYPE_GEOFENCE_SHOW) {
            setGeofencePostion(loc.latitude, loc.longitude, true);
        }
    }

    /**
     * 设置电子围栏中心经纬度
     *
     * @param getAdd 是否获取地址
     */
    private void setGeofencePostion(Double lat, Double lon, boolean getAdd) {
        geofencePosition = new LatLng(lat, lon);
        if (geofenceBean != null) {
            geofenceBean.setLatitude(lat);
            geofenceBean.setLongitude(lon);
        }
        LogUtils.e("当前地理位置", geofencePosition.toString() + " ");
        if (geoCircle != null && locMarker != null) {
            locMarker.setPosition(geofencePosition);
            geoCircle.setCenter(geofencePosition);
        } else {
            addMarkerAndCircle(lat, lon);
            // addMarkerAndCircle has already requested the address, so a second request is
            // skipped.
            getAdd = false;
        }
        // Forced so the camera recentres on every change of position, even when the zoom stays the
        // same.
        setAnimationCamera(true);
        if (getAdd) {
            getAddrFromLatLngPoint(this, new LatLonPoint(lat, lon));
        }
    }

    /**
     * 标记移动到地图中心
     */
    private void setAnimationCamera(boolean force) {
        float zoom = getCameraZoom();
        // Non-forced calls animate only when the radius crosses into another 100 m bucket: going
        // from 430 m to 470 m keeps zoom 16.9 and does not animate, while 510 m switches to 16.6.
        if (currZoom != zoom || force) {
            currZoom = zoom;
            getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(geofencePosition, currZoom));
        }
    }

    /**
     * 改变电子围栏半径
     */
    private void changeGeoRadius(int radius) {
        geoRadius = radius;
        if (geofenceBean != null) {
            geofenceBean.setRadius(radius);
        }
        if (geoCircle != null) {
            geoCircle.setRadius(radius);
        }
        mRadiusTv.setText(String.format(getString(R.string.georadius), radius));
        setAnimationCamera(false);
    }

    /**
     * 返回对应地图半径的缩放等级
     */
    private float getCameraZoom() {
        float zoom;
        // Integer division buckets the radius by 100 m, so 350 m gives bucket 3 and zoom 17.35.
        // Anything under 100 m, or from 1100 m up, falls to 15.0.
        switch (geoRadius / 100) {
            case 1:
                zoom = 18.8f;
                break;
            case 2:
                zoom = 17.9f;
                break;
            case 3:
                zoom = 17.35f;
                break;
            case 4:
                zoom = 16.9f;
                break;
            case 5:
                zoom = 16.6f;
                break;
            case 6:
                zoom = 16.3f;
                break;
            case 7:
                zoom = 16.0f;
                break;
            case 8:
                zoom = 15.8f;
                break;
            case 9:
                zoom = 15.45f;
                break;
            case 10:
                zoom = 15.2f;
                break;
            default:
                zoom = 15.0f;
                break;
        }
        return zoom;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        LogUtils.e("逆地理编码回调", "逆地理编码回调");
        hideDialog();
        // 1000 is the success code; 27 and 32 each get their own toast, and every other code gets
        // a generic one.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                // A non-empty address here is what lets setGeofence proceed.
                geoAddr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                mAddrTv.setText(geoAddr);
                if (geofenceBean != null) {
                    geofenceBean.setGeofenceAddr(this.geoAddr);
                }
                System.out.println(geoAddr);
            } else {
                ToastUtil.show(this, R.string.get_addr_fail);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.check_net);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this, R.string.error_other);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_ll:
                searchAddr();
                break;
            case R.id.btn_set_geofence:
                setGeofence();
                break;
        }
    }

    private void setGeofence() {
        //判断数据是否准备完整
        if (geofencePosition == null || "".equals(geoAddr)) {
            ToastUtil.show(this, R.string.waiting);
        } else {
            Intent intent = new Intent(this, GeofenceEditActivity.class);
            // Add mode sends the raw values; show and update modes send the bean, which already
            // carries any edits.
            switch (geoType) {
                case TYPE_GEOFENCE_ADD:
                    intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
                    intent.putExtra(EXTRA_ADDR, geoAddr);
                    intent.putExtra(EXTRA_LAT, geofencePosition.latitude);
                    intent.putExtra(EXTRA_LNG, geofencePosition.longitude);
                    intent.putExtra(EXTRA_RADIUS, geoRadius);
                    break;
                case TYPE_GEOFENCE_SHOW:
                    intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_SHOW);
                    intent.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
                    break;
                case TYPE_GEOFENCE_UPDATE:
                    intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_UPDATE);
                    intent.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
                    break;
            }
            startActivityForResult(intent, REQUEST_CODE_EDIT_GEOFENCE);
        }
    }

    private void searchAddr() {
        Intent intent = new Intent(this, GeofencePoiSerachActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDR);
    }

    /**
     * Returns false so the marker click is not consumed and the map's default handling proceeds.
     */
    @Override
    public boolean onMarkerClick(Marker locMarker) {
        return false;
    }

    private void stopLocation() {
        if (mListener != null) {
            deactivate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH_ADDR) {
            // the search screen returns its coordinates with result code 0
            if (resultCode == RESULT_CANCELED && data != null) {
                // A missing extra defaults to 0.
                double lat = data.getDoubleExtra("lat", 0);
                double lng = data.getDoubleExtra("lng", 0);
                setGeofencePostion(lat, lng, true);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_GEOFENCE) {
            if (resultCode == RESULT_CODE_EDIT_FINISH) {
                finish();
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built once per activation; deactivate nulls it, so a later activate builds
        // a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Toggles between show and update modes from the toolbar's right button, keeping isEdit and
     * geoType in step.
     */
    class ToolRightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // First tap: reveal the search and radius controls, and switch geoType so map clicks
            // move the centre again.
            if (!isEdit) {
                isEdit = true;
                geoType = TYPE_GEOFENCE_UPDATE;
                setEditable();
                setToolbar(1,0,getString(R.string.end),this);
            } else {
                System.out.println(geofenceBean.toString());
                // Second tap sends the edited bean with operation code 2; the listener below
                // decides the outcome.
                new AddOrUpdateGeofenceAsync(GeofenceMapSetActivity.this,
                        geofenceBean, 2, new OnResultListener() {
                    @Override
                    public void onResult(int resultCode, String msg) {
                        switch (resultCode) {
                            // -1 is reported as a network problem.
                            case -1:
                                ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_net);
                                break;
                            // Only 200 returns the screen to read-only show mode. On any other
                            // code isEdit stays true, so the next tap sends the request again.
                            case 200:
                                ToastUtil.show(GeofenceMapSetActivity.this, R.string.updategeo_suc);
                                isEdit = false;
                                geoType = TYPE_GEOFENCE_SHOW;
                                setUnEditable();
                                setToolbar(1,0,getString(R.string.edit),ToolRightClickListener.this);
                                break;
                            default:
                                // The returned code is formatted into the failure message.
                                ToastUtil.show(GeofenceMapSetActivity.this,
                                        String.format(getString(R.string.updategeo_fail), resultCode));
                                break;
                        }
                    }
                }).execute();
            }
        }
    }
}
