/*
 * Shows one stored location on the map with a marker and an info window. The LocBean arrives as
 * the "GPS" intent extra and is drawn by onIntent, which runs from onStart and again from
 * onNewIntent. GPS fixes are converted with GpsCorrect before plotting, and the marker icon
 * follows the source type. The activity registers itself as the InfoWindowAdapter, so
 * getInfoContents builds the window text from the same bean.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.jdkids.R;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.objects.LocBean;

/**
 * 列表定位
 */
public class LogsLocateMapsActivity extends MapsActivity implements AMap.InfoWindowAdapter {

    /**
     * The bean the marker shows. getInfoContents also reads it, so it must be set before
     * showInfoWindow is called.
     */
    private LocBean locbean;
    /**
     * Set by getInfoContents to the source's ic_marker drawable for the signal image.
     */
    private int markerIcon;
    /**
     * Created on first use in onIntent and reused for later intents.
     */
    private GpsCorrect gpsChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
    }

    private void initToolbar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setToolbar(0,0,"定位信息",null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later onStart, which reads getIntent, draws this bean
        // and not the old one.
        setIntent(intent);
        onIntent(intent);
    }

    private void onIntent(Intent data) {

        locbean = (LocBean) data.getSerializableExtra("GPS");
        // Without the extra nothing is drawn.
        if (locbean==null)return;
        if (gpsChange == null)
            gpsChange = new GpsCorrect();
        double latitude = locbean.latitude;
        double longitude = locbean.longitude;
        int type = locbean.getFrom();
        // Only source type 1 is converted: transform returns latitude at index 0 and longitude at
        // index 1. Other types are plotted unchanged.
        if (type == 1) {
            latitude = gpsChange.transform(locbean.latitude, locbean.longitude)[0];
            longitude = gpsChange.transform(locbean.latitude, locbean.longitude)[1];
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.anchor(0.5f, 0.5f);
        markerOption.draggable(true);
        // Registers this activity so the marker's window content comes from getInfoContents.
        getAmap().setInfoWindowAdapter(this);

        LatLng latlng = new LatLng(latitude, longitude);
        markerOption.position(latlng);

        // The source type picks the point_* icon: 1 gps, 2 wifi, 3 mix, 4 cdma.
        int markerIcon = 0;
        switch (type) {
            case 1:
                markerIcon = R.drawable.point_gps;
                break;
            case 2:
                markerIcon = R.drawable.point_wifi;
                break;
            case 3:
                markerIcon = R.drawable.point_mix;
                break;
            case 4:
                markerIcon = R.drawable.point_cdma;
                break;

            default:
                break;
        }

        markerOption.icon(BitmapDescriptorFactory.fromResource(markerIcon));
        markerOption.title("");
        markerOption.snippet("");
        Marker marker = getAmap().addMarker(markerOption);
        // Opening the window right away calls the adapter, which reads the locbean set above.
        marker.showInfoWindow();
        // Centres the map on the fix at zoom level 16.
        getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws from the current intent each time the activity becomes visible.
        onIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    @Override
    public View getInfoContents(Marker arg0) {
        // Builds the window content each time it is shown; the signal row is hidden.
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        View mV = infoContent.findViewById(R.id.signal);
        mV.setVisibility(View.GONE);
        TextView info_time = (TextView) infoContent.findViewById(R.id.info_time);
        TextView info_power = (TextView) infoContent.findViewById(R.id.info_s_c);
        TextView info_sim = (TextView) infoContent.findViewById(R.id.info_s_s);
        ImageView signal = (ImageView) infoContent.findViewById(R.id.s_f);
        TextView info_address = (TextView) infoContent
                .findViewById(R.id.info_address);
        if (locbean != null) {
            // The default accuracy is half the range, rounded down to a multiple of 10. For
            // example, a range of 137 gives 68, then 60. GPS overrides this with 10 and CDMA with
            // 500.
            int radius = (int) (locbean.range * .5) / 10 * 10;

            switch (locbean.from) {
                case 1:
                    radius = 10;
                    info_power.setText(R.string.gps_loc);
                    markerIcon = R.drawable.ic_marker_gps;
                    break;
                case 2:
                    info_power.setText(R.string.wifi_loc);
                    markerIcon = R.drawable.ic_marker_wifi;
                    break;
                case 3:
                    info_power.setText(R.string.mix_loc);
                    markerIcon = R.drawable.ic_marker_mix;
                    break;
                case 4:
                    radius = 500;
                    info_power.setText(R.string.cdma_loc);
                    markerIcon = R.drawable.ic_marker_cdma;
                    break;

            }
            info_sim.setText(String.format(getString(R.string.loc_accuracy), radius));
            signal.setImageResource(markerIcon);
            signal.setClickable(false);
            info_time.setText(ConvertUtil.convertToT(locbean.getTimestamp()));
            info_address.setText(locbean.address);
        }

        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Returning null keeps the map's default window frame, with getInfoContents supplying its
        // inner view.
        return null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning false leaves marker taps to the map's default handling.
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation arg0) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

}
