/*
 * Shows one device's location history for a single day on an AMap map. onCreate reads the "dev"
 * extra, loads that device's bitmap and the line-drawing preference, and sets up the calendar and
 * map. The first onResume loads today's date, and each later calendar pick loads the chosen date.
 * Loads run on a one-thread scheduler that cancels earlier pending loads, then builds a
 * DrawPointOrLine with the map, the handler h and the marker-to-data map mDrawPoint. Status codes
 * on h show or hide one shared progress dialog, and marker taps open info windows filled from
 * mDrawPoint, with a background reverse-geocode (GeoTask) when no address is stored yet.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.jdkids.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import linktop.bw.uis.ToastUtil;

import utils.common.BitmapUtil;
import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.map.DrawPointOrLine;
import utils.map.HisDataHolder;
import utils.map.MapsUtil;

public class HistoryActivity extends MapsActivity implements AMap.InfoWindowAdapter, OnDateSelectedListener, AMap.OnInfoWindowClickListener {
    /**
     * Set by getCurrentDay, so only the first onResume installs the info window adapter and loads
     * today's data.
     */
    private boolean isgeted;
    /**
     * Mirrors whether calendarView is visible. Every path that changes the calendar's visibility
     * also updates this flag, and map clicks and date picks use it to decide whether to close the
     * calendar.
     */
    private boolean calIsOpen;
    private MaterialCalendarView calendarView;
    private SeekBar pb;
    /**
     * Pending load tasks. startShowDataPic cancels and clears them before it schedules a new load,
     * and codes -3 and -1 on h cancel them.
     */
    private ArrayList<ScheduledFuture<?>> scheduledFutures = new ArrayList<ScheduledFuture<?>>();

    private AMap amap;
    private Marker showMarker;
    private HistoryActivity mActivity;
    private String mDev;
    private Bitmap mBitmapFromSdCard;
    private boolean sysSetting_drawLine;
    /**
     * Maps each drawn marker to its history data, keeping insertion order. A new map replaces it
     * on every load, and initInfoWindow and GeoTask read from it.
     */
    private LinkedHashMap<Marker, HisDataHolder> mDrawPoint;
    /**
     * True between onStop and onStart. While it is set, h ignores every message.
     */
    private boolean historyIsstop;
    /**
     * One shared ProgressDialog. showDialog creates it lazily, and hideDialog sets it back to null
     * so the next message builds a fresh one.
     */
    private ProgressDialog dialog;
    /**
     * A tap on this marker is ignored by onMarkerClick, and getInfoWindow gives it the nullview
     * layout instead of the normal contents.
     */
    private Marker ainmmakerDraw;
    private LinearLayout linearLayout;
    private TextView info_address;
    private TextView info_s_c;
    private TextView info_s_s;
    private TextView info_time;
    private ImageView s_f;

    private ArrayList<LatLng> animLats;

    /**
     * Handles status codes for loads; it is passed into every DrawPointOrLine. Every code that
     * shows a message clears the map first, except 54 to 56. Codes -3 and -1 also cancel pending
     * loads. Codes -52 and -51 schedule 53 one second later so the message closes by itself.
     */
    private Handler h = new Handler() {


        private int count = 0;



        @Override
        public void handleMessage(Message msg) {
            // Dropping messages while stopped means no dialog is shown over an activity that is
            // not visible.
            if (historyIsstop) {
                return;
            }
            switch (msg.what) {
                case -3:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.netbusy_check)).show();
                    // Cancels each recorded load with interruption but leaves the entries in the
                    // list; startShowDataPic clears the list on its next call.
                    for (int i = 0; i < scheduledFutures.size(); i++) {
                        ScheduledFuture<?> scheduledFuture1 = scheduledFutures.get(i);
                        scheduledFuture1.cancel(true);
                    }
                    break;
                case -1:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.netError_check)).show();
                    for (int i = 0; i < scheduledFutures.size(); i++) {
                        ScheduledFuture<?> scheduledFuture1 = scheduledFutures.get(i);
                        scheduledFuture1.cancel(true);
                    }
                    break;
                case 51:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.loading)).show();
                    break;
                case 52:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.loading)).show();
                    break;
                // Message 53 hides the dialog one second later, so the message stays visible
                // without blocking the main thread.
                case -52:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.day_nodata)).show();
                    sendEmptyMessageDelayed(53, 1000);
                    break;
                case -51:
                    if (amap != null) {
                        amap.clear();
                    }
                    showDialog(BearApplication.getInstance().getString(R.string.clear_loc)).show();
                    sendEmptyMessageDelayed(53, 1000);
                    break;
                case 53:
                    hideDialog();
                    break;
                // Hides the dialog, shows the nodata toast, clears the map and brings the calendar
                // back so another day can be picked.
                case -53:
                    hideDialog();
                    ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.nodata));
                    if (amap != null) {
                        amap.clear();
                    }
                    // Opens the calendar only when it is closed, through showCal, so calIsOpen
                    // stays in step.
                    if (!calIsOpen) {
                        showCal();
                    }
                    break;
                case 54:
                    showDialog(BearApplication.getInstance().getString(R.string.loading)).show();
                    break;
                case 55:
                    showDialog(BearApplication.getInstance().getString(R.string.loading)).show();
                    break;
                case 56:
                    showDialog(BearApplication.getInstance().getString(R.string.loading)).show();
                    break;
            }
        }

        // Dismisses only a dialog that is showing, then drops the reference so showDialog builds a
        // new one next time.
        private void hideDialog() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildLayout(R.layout.layout_historty);
        mActivity = this;
        // If the extra is absent, mBitmapFromSdCard stays null and is passed to DrawPointOrLine as
        // null.
        mDev = getIntent().getStringExtra("dev");
        if (mDev != null) {
            mBitmapFromSdCard = BitmapUtil.getBitmapFromSdCard(mDev);
        }

        // Read once here and handed to every DrawPointOrLine built later, so a change takes effect
        // only after the activity is recreated.
        sysSetting_drawLine = SPUtils.getHasLine(this);

        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        amap = getAmap();
        amap.setOnInfoWindowClickListener(this);
        setToolBar();
        initCal();
        isgeted = false;
        initMapView();
    }

    private void initMapView() {
        addView(0, R.layout.activity_loglocatemap);
        findViewById(R.id.ll_msg).setVisibility(View.GONE);
        linearLayout = findViewById(R.id.linearLayout);
        pb = findViewById(R.id.pb);

        getAmap().getUiSettings().setZoomControlsEnabled(false);

    }

    /**
     * Sets isgeted before loading, so repeated resumes never reload today. The date string comes
     * from ConvertUtil.newHistoryDate applied to the current time.
     */
    private void getCurrentDay() {
        isgeted = true;
        String lastHistoryDate = ConvertUtil.newHistoryDate(System.currentTimeMillis());
        LogUtils.wtf("getCurrentDay", "date:" + lastHistoryDate);
        startShowDataPic(lastHistoryDate);
    }

    /**
     * Selects today, then limits picking to the range from January 1 of the current year to
     * October 31 two years on. For year Y the range is Y-01-01 to (Y+2)-10-31. The calendar starts
     * hidden.
     */
    private void initCal() {
        Calendar calendar = Calendar.getInstance();
        calendarView.setSelectedDate(calendar.getTime());
        int year = calendar.get(Calendar.YEAR);
        // The same Calendar is reused. It is moved only after today's selection has been taken
        // from it, and moved again before the maximum is set.
        calendar.set(year, Calendar.JANUARY, 1);

        calendarView.state().edit().setMinimumDate(calendar.getTime()).commit();
        calendar.set(year + 2, Calendar.OCTOBER, 31);
        calendarView.state().edit().setMaximumDate(calendar.getTime()).commit();
        hideCal();
    }

    private void hideCal() {
        calendarView.setVisibility(View.GONE);
        calIsOpen = false;
    }

    private void showCal() {
        calendarView.setVisibility(View.VISIBLE);
        calIsOpen = true;
    }

    public void setToolBar() {
        // Slot -1 gets a back button that finishes the activity, slot 0 gets the title, and slot 1
        // gets a calendar icon that toggles the calendar.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setToolbar(0, 0, BearApplication.getInstance().getString(R.string.historical_track), null);

        setToolbar(1, R.drawable.icon_calender, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calIsOpen) {
                    calendarView.setVisibility(View.GONE);
                } else {
                    calendarView.setVisibility(View.VISIBLE);
                }
                // Flipping the flag after setting visibility keeps calIsOpen matching
                // calendarView.
                calIsOpen = !calIsOpen;
            }
        });

    }


    /**
     * A map tap first closes an open calendar. Only when the calendar is already closed does it
     * hide the info window of the last marker opened.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (calIsOpen) {
            calendarView.setVisibility(View.GONE);
            calIsOpen = !calIsOpen;
        } else {
            if (showMarker != null) {
                showMarker.hideInfoWindow();
            }
        }
    }

    /**
     * Toggles the tapped marker's info window and records the marker in showMarker, which GeoTask
     * later checks. It returns false, so the event is not reported as consumed.
     */
    @Override
    public boolean onMarkerClick(Marker clickMarker) {
        if (clickMarker.equals(ainmmakerDraw)) {
            return false;
        }
        if (clickMarker.isInfoWindowShown()) {
            clickMarker.hideInfoWindow();
        } else {
            clickMarker.showInfoWindow();
            showMarker = clickMarker;
        }
        return false;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    /**
     * Hides any open info window, clears the map, closes the calendar and loads the picked day.
     * CalendarDay months are zero-based, hence the +1: getMonth() 2 with getDay() 7 formats as
     * "-03-07" after the year.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        if (showMarker != null)
            showMarker.hideInfoWindow();

        amap.clear();
        if (calIsOpen) {
            hideCal();
        }
        String dateStr = String.format(Locale.getDefault(), "%1$d-%2$02d-%3$02d", date.getYear(), (date.getMonth() + 1), date.getDay());
        Log.e("Date", dateStr);
        startShowDataPic(dateStr);
    }


    /**
     * Reuses the existing dialog and only replaces its message; callers must call show()
     * themselves. Appending "" turns a null msg into the text "null".
     */
    private ProgressDialog showDialog(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage(msg + "");
        return dialog;
    }


    /**
     * MapsUtil.initPic_Marker(1) runs on every resume. The adapter setup and today's load happen
     * only while isgeted is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MapsUtil.initPic_Marker(1);
        if (!isgeted) {
            getAmap().setInfoWindowAdapter(this);
            getCurrentDay();
        }
    }


    /**
     * One worker thread, so loads run one at a time in scheduling order.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);


    /**
     * Cancels any unfinished earlier loads, clears the list, then schedules the new load 100
     * microseconds out. The Runnable is wrapped in a Thread object, but the pool thread calls its
     * run() directly. A ParseException from DrawPointOrLine is only printed.
     */
    private void startShowDataPic(final String searchDate) {
        if (scheduledFutures.size() > 0) {
            for (int i = 0; i < scheduledFutures.size(); i++) {
                ScheduledFuture<?> scheduledFuture = scheduledFutures.get(i);
                if (!scheduledFuture.isDone()) {
                    scheduledFuture.cancel(true);
                }
            }
            scheduledFutures.clear();
        }
        ScheduledFuture<?> schedule = scheduledThreadPool.schedule(new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh map per load means info windows never read the previous day's marker
                // data.
                mDrawPoint = new LinkedHashMap<>();
                try {
                    if (amap != null) {
                        amap.clear();
                    }
                    new DrawPointOrLine(linearLayout, pb, getBaseContext(), searchDate, h, sysSetting_drawLine, amap, mDrawPoint, mBitmapFromSdCard);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }), 100, TimeUnit.MICROSECONDS);
        // Recorded so the next load or an error code on h can cancel it.
        scheduledFutures.add(schedule);

    }


    @Override
    protected void onStart() {
        super.onStart();
        historyIsstop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        historyIsstop = true;
    }

    /**
     * Returns null for ainmmakerDraw. For any other marker it inflates custom_info_window and
     * fills it through initInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (ainmmakerDraw != null && ainmmakerDraw.equals(marker)) {
            return null;
        }
        View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoView, marker);
        return infoView;
    }

    /**
     * Supplies a whole window only for ainmmakerDraw (the nullview layout). Returning null for
     * other markers makes the map use getInfoContents instead.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        if (ainmmakerDraw == null) {
            return null;
        } else {
            if (ainmmakerDraw.equals(marker)) {
                return getLayoutInflater().inflate(R.layout.nullview, null);
            }
        }


        return null;
    }

    /**
     * Keeps the child views in fields so showInfoWindow and later refreshes can fill them, and
     * hides the signal, divider and footer views. The marker must already be in mDrawPoint. When
     * its address has not been searched yet, a GeoTask is started before the window is filled with
     * whatever is stored.
     */
    private void initInfoWindow(View infoView, Marker marker) {
        info_address = infoView.findViewById(R.id.info_address);
        infoView.findViewById(R.id.signal).setVisibility(View.GONE);
        infoView.findViewById(R.id.view_line0).setVisibility(View.GONE);
        infoView.findViewById(R.id.view_line).setVisibility(View.GONE);
        info_time = infoView.findViewById(R.id.info_time);
        info_s_c = infoView.findViewById(R.id.info_s_c);
        info_s_s = infoView.findViewById(R.id.info_s_s);
        infoView.findViewById(R.id.rl_foot).setVisibility(View.GONE);
        s_f = infoView.findViewById(R.id.s_f);

        HisDataHolder holderMap = mDrawPoint.get(marker);
        boolean isSearch = holderMap.isSearch();
        if (!isSearch) {
            searchAddress(marker);
        }
        showInfoWindow(holderMap);

    }

    /**
     * Builds the time text from the holder's timestamps. Two or more timestamps show the first and
     * last joined by two spaces, one timestamp shows alone, and a null or empty list shows
     * noTimeInfo.
     */
    private void showInfoWindow(HisDataHolder holderMap) {
        if (null == holderMap) return;

        String address = holderMap.getAdrs();
        int from = holderMap.getFrom();
        String time;
        ArrayList<Long> times = holderMap.getTimes();
        if (times != null && times.size() > 1) {
            time = ConvertUtil.convertToT(times.get(0)) + "  " + ConvertUtil.convertToT(times.get(times.size() - 1));
        } else if (times != null && times.size() == 1) {
            time = ConvertUtil.convertToT(times.get(0));
        } else {
            time = BearApplication.getInstance().getString(R.string.noTimeInfo);
        }
        int accuracy = holderMap.getRange();
        // Caps the displayed accuracy at 500: a range of 800 shows 500, and 120 shows 120.
        if (accuracy > 500) {
            accuracy = 500;
        }
        info_s_s.setText(String.format(getString(R.string.loc_accuracy), accuracy));

        // 1 = GPS, 2 = WiFi, 3 = mixed, anything else = cell tower
        switch (from) {
            case 1:
                info_s_c.setText(R.string.gps_loc);
                s_f.setImageResource(R.drawable.ic_marker_gps);
                break;
            case 2:
                info_s_c.setText(R.string.wifi_loc);
                s_f.setImageResource(R.drawable.ic_marker_wifi);
                break;
            case 3:
                info_s_c.setText(R.string.mix_loc);
                s_f.setImageResource(R.drawable.ic_marker_mix);
                break;
            default:
                info_s_c.setText(R.string.cdma_loc);
                s_f.setImageResource(R.drawable.ic_marker_cdma);
                break;
        }
        info_time.setText(time);
        info_address.setText(address);
    }

    /**
     * Reverse-geocodes a marker's position off the main thread with a 50 radius and the "autonavi"
     * coordinate type. When the returned address is longer than one character, it stores the
     * address, marks the holder searched and refreshes the window if the marker is still open. A
     * null result, a short address or an AMapException leaves the holder unsearched, so the next
     * opening tries again.
     */
    private class GeoTask extends AsyncTask<Void, Void, Void> {
        private Marker maker;
        private HisDataHolder loc;

        GeoTask(Marker maker, HisDataHolder loc) {
            this.maker = maker;
            this.loc = loc;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LogUtils.wtf(".........search..........", "start");
            LatLonPoint mLatLonPoint = new LatLonPoint(maker.getPosition().latitude, maker.getPosition().longitude);
            int range = 50;
            String accuracy = "autonavi";
            int from = 2;
            LogUtils.wtf(".........search..........", "----from:" + from + "------range:" + range);
            RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, range, accuracy);
            try {
                RegeocodeAddress geocodeAddress = geocoderSearch.getFromLocation(query);
                if (geocodeAddress == null) {
                    return null;
                }
                String formatAddress = geocodeAddress.getFormatAddress();
                if (formatAddress != null && formatAddress.length() > 1) {
                    loc.setAdrs(formatAddress);
                    loc.setSearch(true);
                    mDrawPoint.put(maker, loc);
                    // Refreshes only when this marker is still the one last opened by the user.
                    if (maker.equals(showMarker)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding and then showing the window makes the adapter rebuild its
                                // contents, so the new address appears.
                                if (showMarker != null && showMarker.isInfoWindowShown()) {
                                    showMarker.hideInfoWindow();
                                }
                                showMarker.showInfoWindow();
                            }
                        });
                    }
                }

                LogUtils.wtf(".........search..........", "end");
            } catch (AMapException e) {
                e.printStackTrace();
                LogUtils.wtf(".........search..........", "error:" + e.getErrorCode());
            }

            return null;
        }
    }

    /**
     * Starts a new GeoTask on every call, with the marker's current holder from mDrawPoint.
     */
    private void searchAddress(Marker marker) {
        HisDataHolder holderMap = mDrawPoint.get(marker);
        new GeoTask(marker, holderMap).execute();
    }
}
