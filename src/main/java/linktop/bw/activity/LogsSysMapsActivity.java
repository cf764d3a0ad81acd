/*
 * Shows one logged position on an AMap map with a marker and a radius circle, using the
 * coordinates, time, radius, message and title passed in the launching Intent. onCreate lets
 * MapsActivity build the map and geocoder first, then reads the Intent, inflates the info panel,
 * sets the toolbar and draws. Each onResume sends a reverse-geocode query for the stored point,
 * and onRegeocodeSearched writes the returned address into map_locate.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.jdkids.R;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;

public class LogsSysMapsActivity extends MapsActivity {
    /**
     * The same point is kept in two types: latlng places the marker and circle, and latPoint feeds
     * the reverse-geocode query.
     */
    private LatLng latlng;
    private LatLonPoint latPoint;
    private String msg, title;
    private long time;
    private int radius;
    private TextView map_locate;
    /**
     * Source kind from the Intent; the value 1 triggers coordinate correction, and 1 to 4 each
     * pick a marker icon.
     */
    private int from;
    private GpsCorrect gpsChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        initView();
        initToolbar();
        initMap();
    }

    /**
     * Missing extras fall back to -1 for lat, lng, time and radius, and to 0 for from.
     */
    private void initIntent() {
        double lat = getIntent().getDoubleExtra("lat", -1);
        double lng = getIntent().getDoubleExtra("lng", -1);
        from = getIntent().getIntExtra("from", 0);
        if (gpsChange==null) gpsChange = new GpsCorrect();
        if (from == 1) {
            // The corrected latitude is held in a temporary so that the second transform call
            // still receives the uncorrected lat; assigning lat first would feed the new value
            // into the longitude computation.
            double correctedLat = gpsChange.transform(lat, lng)[0];
            lng = gpsChange.transform(lat, lng)[1];
            lat = correctedLat;
        }
        msg = getIntent().getStringExtra("message");
        title = getIntent().getStringExtra("title");
        time = getIntent().getLongExtra("time", -1);

        radius = getIntent().getIntExtra("radius", -1);
        // Caps the circle at 500 m, so 800 becomes 500; smaller values, including the -1 default,
        // pass through unchanged.
        if (radius > 500) radius = 500;
        latlng = new LatLng(lat, lng);
        latPoint = new LatLonPoint(lat, lng);
    }

    private void initView() {
        addView(0, R.layout.activity_loglocatemap);
        TextView map_time = (TextView) findViewById(R.id.map_time);
        TextView map_data = (TextView) findViewById(R.id.map_data);
        TextView map_addr = (TextView) findViewById(R.id.map_addr);
        map_locate = (TextView) findViewById(R.id.map_locate);

        // The same timestamp is shown twice, once formatted as a time and once as a date.
        map_time.setText(ConvertUtil.convertToTime(time));
        map_data.setText(ConvertUtil.convertToDate(time));
        map_addr.setText(msg);
    }

    private void initToolbar() {
        // The first call attaches a click handler that closes the activity; the second call sets
        // the title text.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolbar(0, 0, title, null);
    }

    private void initMap() {
        UiSettings settings = getAmap().getUiSettings();
        settings.setZoomControlsEnabled(false);
        MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        int icon_id = 0;
        // The icon depends on from; any other value leaves icon_id at 0.
        switch (from){
            case 1:
                icon_id = R.drawable.point_gps;
                break;
            case 2:
                icon_id = R.drawable.point_wifi;
                break;
            case 3:
                icon_id = R.drawable.point_mix;
                break;
            case 4://CDMA
                icon_id = R.drawable.point_cdma;
                break;
        }
        options.icon(BitmapDescriptorFactory.fromResource(icon_id));
        // An empty title and snippet, plus hideInfoWindow here and in onMarkerClick, keep the
        // marker from showing an info bubble.
        options.title("");
        options.snippet("");
        Marker marker = getAmap().addMarker(options);
        marker.hideInfoWindow();
        getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 20));

        CircleOptions options5 = new CircleOptions();
        options5.center(latlng);
        options5.fillColor(getResources().getColor(R.color.crl_fill));
        options5.strokeColor(getResources().getColor(R.color.crl_stoke));
        options5.radius(radius);
        options5.strokeWidth(1);
        getAmap().addCircle(options5).setVisible(true);
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }


    /**
     * Returning true consumes the click, so the map skips its default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();
        return true;
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        LogUtils.e("---LocateMap", "rCode: " + rCode);
        // 1000: search succeeded
        if (rCode == 1000) {
            // A break anywhere in the result chain shows the fixed fallback text, while a code
            // other than 1000 leaves map_locate unchanged.
            if (regeocodeResult != null
                    && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                map_locate.setText(addressName);
            } else {
                map_locate.setText("无法获取当前位置信息");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refreshes the address; the search
        // radius here is 50 m.
        RegeocodeQuery query = new RegeocodeQuery(latPoint, 50, GeocodeSearch.AMAP);
        getGeocoderSearch().getFromLocationAsyn(query);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
