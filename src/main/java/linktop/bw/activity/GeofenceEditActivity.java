/*
 * Android screen for adding, editing or viewing one geofence's name, enter and leave times and
 * active weekdays, then sending it to a server. The int extra "type_geofence" picks the mode: 1
 * builds a new bean from passed coordinates, 0 edits a passed bean, and 2 (also the default) shows
 * it read-only. The dialogs write their choices straight into the shared geofenceBean. The weekday
 * choice is held in avalidChoice, and getChoiceValidDays keeps it in step with the day styling,
 * the summary label and the bean's workDay. The OK button sends the bean through
 * AddOrUpdateGeofenceAsync and closes with result code 500 once the server answers 200.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendatro.jdkids.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.ValidDatesViewUtil;
import utils.db.Geofence;
import utils.interfaces.OnResultListener;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.objects.GeofenceBean;

public class GeofenceEditActivity extends BaseActivity implements OnClickListener {

    private View rlGeoName;
    private View rlGeoAvailableTime;
    private View rlGeoIntoTime;
    private View rlGeoOutTime;
    private TextView geoName;
    private TextView geoIntoTime;
    private TextView geoOutTime;
    private TextView geoAvailableTime;

    private GeofenceBean geofenceBean;
    private TimePicker mTimePicker;
    private EditText mEtGeoNmae;
    private Button rlOk;
    private BaseDialog baseDialog;

    private int geoType;
    /**
     * Ordered Monday to Sunday, so index i here, in avalidChoice and in tvDays always refers to
     * the same day.
     */
    private final int[] daysId = new int[]{
            R.id.tv_mon,
            R.id.tv_tue,
            R.id.tv_wed,
            R.id.tv_thu,
            R.id.tv_fri,
            R.id.tv_sat,
            R.id.tv_sun
    };
    /**
     * Checked state per day, index 0 = Monday to 6 = Sunday; the whole array is swapped for a new
     * one when the available-date dialog is confirmed.
     */
    private boolean[] avalidChoice = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * Filled by initDays in daysId order; setValidDays and changeValidDays restyle these views
     * from avalidChoice.
     */
    private TextView[] tvDays = new TextView[7];

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_geofence_edit);
        initToolBar();
        // Must run before initView and setViewValue, because both read geoType and geofenceBean,
        // which are set here.
        initIntent();
        initView();
        setViewValue();
    }

    private void initView() {
        rlGeoName = findViewById(R.id.rl_geoName);
        geoName = (TextView) findViewById(R.id.geofence_name);

        rlGeoIntoTime = findViewById(R.id.rl_into_geo_time);
        geoIntoTime = (TextView) findViewById(R.id.into_time);

        rlGeoOutTime = findViewById(R.id.rl_out_geo_time);
        geoOutTime = (TextView) findViewById(R.id.out_time);

        rlGeoAvailableTime = findViewById(R.id.rl_available_time);
        geoAvailableTime = (TextView) findViewById(R.id.avail_time);

        rlOk = (Button) findViewById(R.id.btn_ok);
        rlOk.setOnClickListener(this);

        rlGeoName.setOnClickListener(this);
        rlGeoIntoTime.setOnClickListener(this);
        rlGeoOutTime.setOnClickListener(this);
        rlGeoAvailableTime.setOnClickListener(this);

        // Read-only mode hides the OK button.
        if (geoType == 2) {
            rlOk.setVisibility(View.INVISIBLE);
        }
        initDays();
    }

    private void initDays() {
        int length = daysId.length;
        for (int i = 0; i < length; i++) {
            TextView tv = (TextView) findViewById(daysId[i]);
            // Day toggles get a click listener only in add (1) or edit (0) mode, but every view is
            // still stored so setValidDays can show the saved days in view mode.
            if (geoType == 1 || geoType == 0) {
                tv.setOnClickListener(this);
            }
            tvDays[i] = tv;
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        String address;
        double lat, lng;
        int radius;
        address = intent.getStringExtra("geo_addr");
        // A missing extra gives 2, so the screen falls back to read-only.
        geoType = intent.getIntExtra("type_geofence", 2);
        // A new geofence starts as 00:00 to 23:59 on workDay 127, the value setViewValue labels as
        // daily, with a 500 radius unless the caller passes one.
        if (geoType == 1) {
            lat = intent.getDoubleExtra("geo_latitude", 0);
            lng = intent.getDoubleExtra("geo_longitude", 0);
            radius = intent.getIntExtra("geo_radius", 500);
            geofenceBean = new GeofenceBean();
            geofenceBean.setGeofenceAddr(address);
            geofenceBean.setDevID(BearApplication.deviceId);
            geofenceBean.setLatitude(lat);
            geofenceBean.setLongitude(lng);
            geofenceBean.setRadius(radius);
            geofenceBean.setEnterTime(0);
            geofenceBean.setLeaveTime(2359);
            geofenceBean.setWorkDay(127);
            geofenceBean.setSafeLevel(6);
        } else {
            // In modes 0 and 2 the bean comes whole from the intent; if it is absent, setViewValue
            // returns early and leaves the default texts.
            geofenceBean = (GeofenceBean) intent.getSerializableExtra("geofence_bean");
        }

    }

    private void setViewValue() {
        if (geofenceBean == null) {
            return;
        }
        if (geofenceBean.getGeofenceName() != null) {
            geoName.setText(geofenceBean.getGeofenceName());
        }
        // -1 marks an unset time and leaves the layout's text in place.
        if (geofenceBean.getEnterTime() != -1) {
            geoIntoTime.setText(formatTime(geofenceBean.getEnterTime()));
        }
        if (geofenceBean.getLeaveTime() != -1) {
            geoOutTime.setText(formatTime(geofenceBean.getLeaveTime()));
        }
        if (geofenceBean.getWorkDay() != -1) {
            int workDay = geofenceBean.getWorkDay();
            // The day-name list from ConvertUtil is used twice: addValidDaysChoiceList sets the
            // day flags from it, and it is the label unless workDay is one of the named sets below
            // (127 daily, 96 weekend, 31 weekday, 0 none).
            String temp = ConvertUtil.num2day(this, workDay);
            String wd = temp;
            addValidDaysChoiceList(temp);
            if (workDay == 127) {
                wd = getString(R.string.daily);
            }
            if (workDay == 96) {
                wd = getString(R.string.weekend);
            }
            if (workDay == 31) {
                wd = getString(R.string.weekday);
            }
            if (workDay == 0) {
                wd = getString(R.string.unchoice);
            }
            geoAvailableTime.setText(wd);
        }
        // Runs even when workDay is -1, so every day is then shown unchecked.
        setValidDays();
    }

    protected void onResume() {
        super.onResume();
        // setOnClickListener in initView also makes the rows clickable, so clickability is set
        // again here, after onCreate, to turn the rows off in read-only mode; this repeats on
        // every resume.
        switch (geoType) {
            case 0:
            case 1:
                setEditable();
                break;
            case 2:
                setUnEditable();
                break;
        }
    }

    private void setEditable() {
        rlGeoName.setClickable(true);
        rlGeoIntoTime.setClickable(true);
        rlGeoOutTime.setClickable(true);
        rlGeoAvailableTime.setClickable(true);
    }

    private void setUnEditable() {
        rlGeoName.setClickable(false);
        rlGeoIntoTime.setClickable(false);
        rlGeoOutTime.setClickable(false);
        rlGeoAvailableTime.setClickable(false);
    }

    private void initToolBar() {
        setToolbar(-1, -11, "default", getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.geofence), null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Add mode goes through check(0), which validates the name first; edit mode sends
                // the update at once with no name check.
                switch (geoType) {
                    case 1://add geofence to server

                        check(0);

                        break;
                    case 0:
                        updata();
                        break;
                    case 2:
                        setResult(500);
                        finish();
                        break;
                }
                break;
            case R.id.rl_geoName:
                setGeoName();
                break;
            case R.id.rl_into_geo_time:
                setIntoTime();
                break;
            case R.id.rl_out_geo_time:
                setOutTime();
                break;
            case R.id.rl_available_time:
                setAvailableTime(geoAvailableTime.getText().toString());
                break;

            case R.id.tv_mon:
                changeValidDays(0);
                break;

            case R.id.tv_tue:
                changeValidDays(1);
                break;

            case R.id.tv_wed:
                changeValidDays(2);
                break;

            case R.id.tv_thu:
                changeValidDays(3);
                break;

            case R.id.tv_fri:
                changeValidDays(4);
                break;

            case R.id.tv_sat:
                changeValidDays(5);
                break;

            case R.id.tv_sun:
                changeValidDays(6);
                break;

            // The preset name buttons exist only inside the name dialog; they copy their label
            // into mEtGeoNmae, which initSetGeoNameView assigns when that dialog is built.
            case org.litepal.R.id.home:
                mEtGeoNmae.setText(R.string.home);
                break;

            case R.id.home_grandma:
                mEtGeoNmae.setText(R.string.home_grandma);
                break;

            case R.id.home_grandmother:
                mEtGeoNmae.setText(R.string.home_grandmother);
                break;

            case R.id.school:
                mEtGeoNmae.setText(R.string.school);
                break;

            case R.id.tutorial:
                mEtGeoNmae.setText(R.string.tutorial);
                break;

            case R.id.home_teacher:
                mEtGeoNmae.setText(R.string.home_teacher);
                break;

            default:
                break;
        }
    }

    /**
     * Flips one day, restyles its view, then recomputes the summary label; getChoiceValidDays also
     * writes the new workDay into the bean as a side effect.
     */
    private void changeValidDays(int which) {
        TextView textView = tvDays[which];
        if (avalidChoice[which]) {
            textView.setBackgroundResource(R.drawable.bg_week_uncheck);
            textView.setTextColor(getResources().getColor(R.color.grey));
            avalidChoice[which] = false;
        } else {
            textView.setBackgroundResource(R.drawable.bg_week_check);
            textView.setTextColor(getResources().getColor(R.color.base_color_press));
            avalidChoice[which] = true;
        }

        String result = getChoiceValidDays(geofenceBean);
        geoAvailableTime.setText(result);
    }

    private void setValidDays() {// apply the checked style of every day from avalidChoice
        // Called after avalidChoice is filled from the saved workDay and after the dialog replaces
        // it, so every day view matches the array.
        int length = avalidChoice.length;
        for (int i = 0; i < length; i++) {
            TextView textView = tvDays[i];
            if (avalidChoice[i]) {
                textView.setBackgroundResource(R.drawable.bg_week_check);
                textView.setTextColor(getResources().getColor(R.color.base_color_press));
            } else {
                textView.setBackgroundResource(R.drawable.bg_week_uncheck);
                textView.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

    /**
     * Joins the checked day names Monday to Sunday with commas and removes the trailing comma. It
     * stores ConvertUtil.day2num of that list as the bean's workDay, then returns either a named
     * set or the list itself. Example: Saturday and Sunday give weekday 0 and weekend 2, so the
     * weekend label is returned. Monday and Wednesday give a total of 2, which matches no named
     * set, so the returned text is the list of those two day names.
     */
    private String getChoiceValidDays(GeofenceBean bean) {
        StringBuffer sb = new StringBuffer();
        int weekday = 0;
        int weekend = 0;
        if (avalidChoice[0]) { //mon
            sb.append(getString(R.string.monday));
            sb.append(",");
            weekday++;
        }
        if (avalidChoice[1]) { //tue
            sb.append(getString(R.string.tuesday));
            sb.append(",");
            weekday++;
        }
        if (avalidChoice[2]) { //wed
            sb.append(getString(R.string.wednesday));
            sb.append(",");
            weekday++;
        }
        if (avalidChoice[3]) { //thu
            sb.append(getString(R.string.thursday));
            sb.append(",");
            weekday++;
        }
        if (avalidChoice[4]) { //fri
            sb.append(getString(R.string.friday));
            sb.append(",");
            weekday++;
        }
        if (avalidChoice[5]) { // sat
            sb.append(getString(R.string.saturday));
            sb.append(",");
            weekend++;
        }
        if (avalidChoice[6]) {// sun
            sb.append(getString(R.string.sunday));
            sb.append(",");
            weekend++;
        }
        String res = sb.toString();
        int length = res.length();
        // With no day checked the string is empty, so the trim is skipped and the empty string
        // goes to day2num.
        if (length != 0) {
            res = res.substring(0, length - 1);
        }
        bean.setWorkDay(ConvertUtil.day2num(getBaseContext(), res));
        int total = weekday + weekend;
        if (total == 0) {
            res = getString(R.string.unchoice);
        } else if (total == 7) {
            res = getString(R.string.daily);
        } else if (weekday == 5 && weekend == 0) {
            res = getString(R.string.weekday);
        } else if (weekday == 0 && weekend == 2) {
            res = getString(R.string.weekend);
        }
        return res;

    }

    /**
     * Only sets flags to true and never clears them, so it relies on avalidChoice still being all
     * false; it is called only from setViewValue during onCreate.
     */
    private void addValidDaysChoiceList(String defaultvalues) {
        // Matching is by substring of the localized day names in the text from num2day.
        if (defaultvalues.contains(getString(R.string.monday))) {
            avalidChoice[0] = true;
        }
        if (defaultvalues.contains(getString(R.string.tuesday))) {
            avalidChoice[1] = true;
        }
        if (defaultvalues.contains(getString(R.string.wednesday))) {
            avalidChoice[2] = true;
        }
        if (defaultvalues.contains(getString(R.string.thursday))) {
            avalidChoice[3] = true;
        }
        if (defaultvalues.contains(getString(R.string.friday))) {
            avalidChoice[4] = true;
        }
        if (defaultvalues.contains(getString(R.string.saturday))) {
            avalidChoice[5] = true;
        }
        if (defaultvalues.contains(getString(R.string.sunday))) {
            avalidChoice[6] = true;
        }
        LogUtils.wtf("avalidChoice", "" + avalidChoice);
    }

    /**
     * actionUpdate is passed to addOrUpdate, where 0 adds and 2 updates; only 0 is used from
     * onClick. A name that was never set stops the send with a toast. A name already stored for
     * this device asks for confirmation, and the action runs only after the user presses continue.
     */
    private void check(final int actionUpdate) {
        if (geofenceBean.getGeofenceName() == null) {
            ToastUtil.show(GeofenceEditActivity.this, R.string.null_geoname);
        } else if (isGeofenceNameExists(geofenceBean.getGeofenceName())) {
            baseDialog = new BaseDialog(GeofenceEditActivity.this);
            baseDialog.setMessage(R.string.geofence_name_exists);
            baseDialog.setPositiveButton(getString(R.string.n_continue), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseDialog.dismiss();
                    addOrUpdate(actionUpdate);
                }
            });
        } else {

            addOrUpdate(actionUpdate);
        }
    }

    /**
     * Looks the name up for the current device in the local Geofence store, not on the server.
     */
    private boolean isGeofenceNameExists(String name) {
        return new Geofence.Builder(GeofenceEditActivity.this)
                .build()
                .isGeofenceNameExists(BearApplication.deviceId, name);
    }

    /**
     * Any other action code does nothing.
     */
    private void addOrUpdate(int actionUpdate) {
        switch (actionUpdate) {
            case 0:
                addToServer();
                break;
            case 2:
                updata();
                break;
        }
    }

    private void addToServer() {
        System.out.println("addToServer:" + geofenceBean.toString());
        // Action code 0 asks the task to add the geofence, where updata passes 2.
        new AddOrUpdateGeofenceAsync(this, geofenceBean, 0,
                new OnResultListener() {

                    @Override
                    public void onResult(int result, String msg) {
                        // 200 closes the screen with result 500; -1 shows a network hint; any
                        // other code is formatted into the failure text, so 404 shows the
                        // add-failure message with 404 in it. On failure the screen stays open, so
                        // the user can try again.
                        switch (result) {
                            case 200:
                                ToastUtil.show(GeofenceEditActivity.this, R.string.addgeo_suc);
                                setResult(500);
                                finish();
                                break;
                            case -1:
                                ToastUtil.show(GeofenceEditActivity.this, R.string.check_net);
                                break;
                            default:
                                ToastUtil.show(GeofenceEditActivity.this, String.format(getString(R.string.addgeo_fail), result));
                                break;
                        }
                    }
                }
        ).execute();
    }

    private void updata() {
        System.out.println("updata:" + geofenceBean.toString());
        // Same flow as addToServer, but with action 2 and the update messages.
        new AddOrUpdateGeofenceAsync(this, geofenceBean, 2,
                new OnResultListener() {

                    @Override
                    public void onResult(int result, String msg) {
                        switch (result) {
                            case 200:
                                ToastUtil.show(GeofenceEditActivity.this, R.string.updategeo_suc);
                                setResult(500);
                                finish();
                                break;
                            case -1:
                                ToastUtil.show(GeofenceEditActivity.this, R.string.check_net);
                                break;
                            default:
                                ToastUtil.show(GeofenceEditActivity.this, String.format(getString(R.string.updategeo_fail), result));
                                break;
                        }
                    }
                }
        ).execute();
    }

    /**
     * The dialog starts from the bean's stored workDay rather than from avalidChoice. On confirm,
     * the returned array replaces avalidChoice, the day views are restyled, and getChoiceValidDays
     * updates both the label and the bean's workDay.
     */
    private void setAvailableTime(String content) {
        final BaseDialog baseDialog = new BaseDialog(GeofenceEditActivity.this);
        baseDialog.setTitle(R.string.available_date);
        final ValidDatesViewUtil viewUtil = new ValidDatesViewUtil(this);
        baseDialog.setCustomView(viewUtil.getView());
        viewUtil.setChecked(geofenceBean.getWorkDay());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                avalidChoice = viewUtil.getValidDate();
                setValidDays();
                String text = getChoiceValidDays(geofenceBean);
                geoAvailableTime.setText(text);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Each time picker dialog builds a new picker and assigns it to mTimePicker, so the confirm
     * listener reads the picker of the dialog built most recently.
     */
    private void setOutTime() {
        final BaseDialog baseDialog = new BaseDialog(GeofenceEditActivity.this);
        baseDialog.setTitle(R.string.out_geofence_time);
        baseDialog.setCustomView(initSetGeoTimeView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = mTimePicker.getCurrentHour();
                int miu = mTimePicker.getCurrentMinute();
                String time = formatTime(hour, miu);
                geoOutTime.setText(time);
                // Times are packed as hour * 100 + minute, so 18:05 is stored as 1805, the form
                // that formatTime(int) unpacks.
                geofenceBean.setLeaveTime(hour * 100 + miu);
                baseDialog.dismiss();
            }
        });
    }

    private void setIntoTime() {
        final BaseDialog baseDialog = new BaseDialog(GeofenceEditActivity.this);
        baseDialog.setTitle(R.string.into_geofence_time);
        baseDialog.setCustomView(initSetGeoTimeView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = mTimePicker.getCurrentHour();
                int miu = mTimePicker.getCurrentMinute();
                String time = formatTime(hour, miu);
                geoIntoTime.setText(time);
                // Stored in the same hour * 100 + minute form as the leave time, so 07:30 becomes
                // 730.
                geofenceBean.setEnterTime(hour * 100 + miu);
                baseDialog.dismiss();

            }
        });
    }

    private View initSetGeoTimeView() {
        View view = LayoutInflater.from(GeofenceEditActivity.this).inflate(R.layout.layout_timerpicker, null);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
        mTimePicker.setIs24HourView(true);
        return view;
    }

    /**
     * Splits a packed time back into parts: 1805 / 100 = 18 hours, and 1805 - 1800 = 5 minutes, so
     * the result is "18:05".
     */
    private String formatTime(int time) {
        int hour, miu;
        hour = time / 100;
        miu = time - hour * 100;
        return formatTime(hour, miu);
    }

    /**
     * Pads each part below 10 with a leading zero, so (7, 3) gives "07:03".
     */
    private String formatTime(int hour, int miu) {
        return (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                + (miu < 10 ? "0" + miu : String.valueOf(miu));

    }

    /**
     * Empty names and names longer than 10 characters show a toast and return before dismiss, so
     * the dialog stays open for another try; the bean and label change only when the name passes
     * both checks.
     */
    private void setGeoName() {
        final BaseDialog baseDialog = new BaseDialog(GeofenceEditActivity.this);
        baseDialog.setTitle(R.string.geoName);
        baseDialog.setCustomView(initSetGeoNameView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEtGeoNmae.getText().toString();
                if ("".equals(name)) {
                    ToastUtil.show(GeofenceEditActivity.this, R.string.geo_name_empty);
                    return;
                }
                if (name.length() > 10) {
                    ToastUtil.show(GeofenceEditActivity.this, R.string.geo_name_max_length);
                    return;
                }
                geofenceBean.setGeofenceName(name);
                geoName.setText(name);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * The preset buttons use the activity as their listener, and onClick then copies the chosen
     * preset into the text field assigned here.
     */
    private View initSetGeoNameView() {
        View view = LayoutInflater.from(GeofenceEditActivity.this).inflate(R.layout.layout_set_geofence_name, null);
        view.findViewById(org.litepal.R.id.home).setOnClickListener(this);
        view.findViewById(R.id.home_grandmother).setOnClickListener(this);
        view.findViewById(R.id.home_grandma).setOnClickListener(this);
        view.findViewById(R.id.school).setOnClickListener(this);
        view.findViewById(R.id.tutorial).setOnClickListener(this);
        view.findViewById(R.id.home_teacher).setOnClickListener(this);
        mEtGeoNmae = (EditText) view.findViewById(R.id.editText1);
        return view;
    }
}
