package linktop.bw.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import linktop.bw.activity.AddNewDeviceActivity;
import linktop.bw.activity.BabyInfoActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.DevInfoActivity;
import linktop.bw.activity.GeofenceListActivity;
import linktop.bw.activity.HistoryActivity;
import linktop.bw.activity.LocationModeActivity;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.PriorityNetActivity;
import linktop.bw.adapters.BabyListAdapter;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatchedFirst;
import utils.cmd.CmdWatchedFirstSms;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.IsCMDLondConn;
import utils.common.AudioUtils;
import utils.common.BitmapUtil;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.DensityUtils;
import utils.common.DevListUtil;
import utils.common.GpsCorrect;
import utils.common.LocationBean;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.common.TelUtils;
import utils.nets.HttpUtils;
import utils.objects.Device;
import utils.objects.LocBean;
import utils.objects.ProfileBean;
import utils.objects.RxBus;
import utils.objects.RxMsg;
import utils.objects.TimeLineBean;
import utils.viewholders.BaseViewHolder;

/**
 * Implements the map, marker, info-window, geocode and location-source callbacks itself, so
 * initMap and initLoaction register this same instance with AMap; getState is the
 * IsCMDLondConn.onTcpState callback that receives a connection-state string for a pressed button.
 */
public class RealTimeTrackFragment extends BaseFragment implements View.OnClickListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMapLocationListener,
        IsCMDLondConn.onTcpState {

    /**
     * Also used by sendSmsResult, which ignores any SMS result bundle whose "tag" extra is not
     * exactly this value.
     */
    public static final String TAG = "RealTimeTrackFragment";

    private MapView mapView;
    private AMap aMap;
    /**
     * Last fix of the phone itself, written by onLocationChanged even when it failed;
     * storeLocation saves it to preferences on destroy.
     */
    public AMapLocation currALocation;
    /**
     * Set by activate and cleared by deactivate; stopLocation treats a non-null value as meaning
     * the location client is running.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;

    /**
     * Message.what codes the command objects send to handler. Positive codes carry results, and
     * the negative ones below report failures.
     */
    public static final int handler_getOnceLoc = 1;  // 手表手动上报位置
    public static final int handler_getMoreLoc = 2;  // 手表定点上报位置
    public static final int handler_getRec = 3;  // 手表倾听录音结果
    /**
     * handler only ends the running command for this code: it stops the animations and clears
     * isStartCmd without drawing anything.
     */
    public static final int handler_getMoreLoc6 = 4;

    /**
     * The handler matches smsFail and smsSuccess as the literals -14 and -15, so these values and
     * those case labels must stay equal.
     */
    public static final int net = -1;     //网络错误
    public static final int watchIsBusy = -11;     //手表忙
    public static final int otherError = -12;     //其他错误
    public static final int timeout = -13;     //超时
    public static final int smsFail = -14;     //短信发送失败
    public static final int smsSuccess = -15;     //短信发送成功

    private FragmentActivity mActivity;
    private View mLayout;
    public View rl_kidslist;
    /**
     * Bean of the device chosen in the list. It decides the network icon here and in resetView,
     * and its cmd string picks the mode banner in isLongConn.
     */
    public LocBean mInitLocBean;
    /**
     * Copied from the clicked list bean and passed as the "devId" extra by two popup entries. It
     * stays null until a bean with an id is clicked.
     */
    private String mDeviceid;

    /**
     * The only accuracy circle on the map. addCircle removes the previous one before drawing the
     * next, so at most one is drawn at a time.
     */
    private Circle myCircle;
    private TextView info_address;
    private TextView info_time;
    private TextView info_s_c;
    private TextView info_s_s;
    private View rl_foot;
    private ImageView img_foot;
    private ImageView img_battery;
    private ImageView iv_power;
    /**
     * True while the menu is closed. Tapping ll_menu flips it, and the popup's dismiss listener
     * sets it back to true.
     */
    private boolean isCheck;
    private ImageView iv_menu;
    private ImageView iv_net;
    private View ll_menu;
    private BabyListAdapter mAdapter;
    private OptionsPickerView pvCustomOptions;
    /**
     * Options for the periodic-report picker. getLocationDate fills it; each option's getLen value
     * is passed to CmdWatchedFirst.
     */
    private ArrayList<LocationBean> cardItem = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: showList needs rl_kidslist and fl_location found first,
        // mapView.onCreate must run before initMap reads its map, and initAnimDrawable must come
        // before initCallButton because isShowOrHideTips writes the tip views it finds.
        mActivity = getActivity();
        mLayout = inflater.inflate(R.layout.layout_realtime, container, false);
        gpsChange = new GpsCorrect();
        mapView = (MapView) mLayout.findViewById(R.id.map);
        rl_kidslist = mLayout.findViewById(R.id.rl_kidslist);
        fl_location = mLayout.findViewById(R.id.fl_location);
        ll_undev = mLayout.findViewById(R.id.ll_undev);
        tv_off_line = (TextView) mLayout.findViewById(R.id.tv_off_line);
        showList();
        mapView.onCreate(savedInstanceState);
        initMap();

        viewUnconnect = (LinearLayout) mLayout.findViewById(R.id.tv_unconnect);
        setInternetConnectState(NetWorkConnectionStateReceiver.connect);
        // Opens the wireless settings screen. If that activity cannot start, it launches the
        // settings package's launch intent instead; a second failure is only printed. It uses
        // mainActivity, which is assigned later in onActivityCreated, before any click can occur.
        viewUnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent startWifi = new Intent();
                    startWifi.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    mainActivity.startActivity(startWifi);
                } catch (Exception e) {
                    try {
                        Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage("com.android.settings");
                        mainActivity.startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });

        // Each of the three command buttons goes to onClick, which ignores them while isStartCmd
        // is set.
        mLayout.findViewById(viewOnce).setOnClickListener(this);
        mLayout.findViewById(viewMore).setOnClickListener(this);
        mLayout.findViewById(viewLinsten).setOnClickListener(this);

        initAnimDrawable(mLayout);
        callButton = (ImageButton) mLayout.findViewById(R.id.call);
        initCallButton();
        LogUtils.e(TAG, "mInitLocBean" + mInitLocBean);
        if (mInitLocBean != null) {
            addMarker(mInitLocBean);
        }
        initInfoWindow(mLayout);

        ll_menu = mLayout.findViewById(R.id.ll_menu);
        tv_power = (TextView) mLayout.findViewById(R.id.tv_power);
        iv_power = (ImageView) mLayout.findViewById(R.id.iv_power);
        iv_menu = (ImageView) mLayout.findViewById(R.id.iv_menu);
        iv_net = (ImageView) mLayout.findViewById(R.id.iv_net);
        iv_net.setVisibility(View.VISIBLE);
        // Network icon mapping: net 0 shows ic_net_e, 1 shows ic_net_nb, and any other value or no
        // bean hides the icon. resetView repeats the same mapping.
        if (mInitLocBean != null) {
            if (mInitLocBean.getNet() == 0) {
                iv_net.setImageResource(R.drawable.ic_net_e);
            } else if (mInitLocBean.getNet() == 1) {
                iv_net.setImageResource(R.drawable.ic_net_nb);
            } else {
                iv_net.setVisibility(View.GONE);
            }
        } else {
            iv_net.setVisibility(View.GONE);
        }
        isCheck = true;//关闭
        iv_menu.setImageResource(R.drawable.ic_location_menu);

        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap swaps the icon and opens the popup. Otherwise the tap only
                // restores the icon and flag; the popup itself is closed by its own outside-touch
                // handling, whose dismiss listener also resets these two.
                if (isCheck) {
                    iv_menu.setImageResource(R.drawable.ic_location_menu_close);
                    isCheck = false;
                    showPopupWindow();
                } else {
                    iv_menu.setImageResource(R.drawable.ic_location_menu);
                    isCheck = true;
                }
            }
        });

        initBabyView();// 宝贝列表

        // cardItem is a field, so every call here appends ten more options; it runs once per
        // created view.
        getLocationDate();

        return mLayout;
    }

    // 初始化事件
    private void initEven() {
        // Registers two RxBus subscriptions under the keys "updateDev" and "checkDevList";
        // onDestroy unsubscribes the same keys. Each consumer checks the message tag again and
        // ignores RxMsg values with any other tag.
        RxBus.getIntance().addSubscription("updateDev", RxBus.getIntance().doSubscribe(RxMsg.class, new Consumer<RxMsg>() {
            @Override
            public void accept(RxMsg rxMsg) throws Exception {
                if ("updateDev".equals(rxMsg.getTag())) {
                    Log.i("ceshi", "RxBus");
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }));
        RxBus.getIntance().addSubscription("checkDevList", RxBus.getIntance().doSubscribe(RxMsg.class, new Consumer<RxMsg>() {
            @Override
            public void accept(RxMsg rxMsg) throws Exception {
                if ("checkDevList".equals(rxMsg.getTag())) {
                    Log.i("ceshi", "RxBus   checkDevList");
                    if (mAdapter != null) {
                        // The list is emptied and redrawn before MainActivity reloads the devices,
                        // so entries come back through updataList. Nothing happens until
                        // initBabyView has created mAdapter.
                        mLists.clear();
                        mAdapter.notifyDataSetChanged();
                        mainActivity.checkDevList();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * Runs whenever the view starts or a device is picked, to decide the mode banner and the
     * location state requested from MainActivity.
     */
    private void showModeTips() {
        isLongConn();
    }

    /**
     * Set to true on each device pick. While it is true, the first "tcp" value ending in "1"
     * triggers one getWifiLoc request, and the flag is then cleared. It is read and cleared on the
     * io thread.
     */
    private boolean isFirst;

    public void isLongConn() {
        // On an io thread, asks the server for the current device's SMS/TCP info and reads the
        // "tcp" field from the JSON reply. A non-empty value is emitted to the main thread; a
        // failed request, non-200 status, empty reply, bad JSON or missing device id emits nothing
        // and only completes.
        Observable observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception {
                if (BearApplication.deviceId != null && !BearApplication.deviceId.isEmpty()) {
                    CSSResult<Integer, String> result = HttpUtils.newInstance(mActivity).getSmsTk(BearApplication.deviceId, true);
                    if (null != result && result.getStatus() == 200) {
                        if (!TextUtils.isEmpty(result.getResp())) {
                            String tcp = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result.getResp());
                                tcp = jsonObject.optString("tcp");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            if (tcp != null && !tcp.isEmpty()) {
                                e.onNext(tcp);
                                if (tcp.endsWith("1") && isFirst) {
                                    HttpUtils.newInstance(getActivity()).getWifiLoc(BearApplication.deviceId);
                                    isFirst = false;
                                }
                            }
                        }
                    }
                }
                e.onComplete();
            }
        });
        // onError is empty, so an exception thrown by the request ends the stream silently and
        // leaves the banner and MainActivity state as they were.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {
                String isLongConn = (String) o;
                // Mapping, checked in order: cmd "psm_on_loc" shows the PSM banner and requests
                // state 1; "sleep_on" or "sleepy_loc" shows the sleep banner and requests 2;
                // otherwise "0" requests 3 and any other value requests 0. getGpsLoc is called
                // only when mTcpstate already differs, so repeated checks send nothing new.
                if (isLongConn.equals("0")) {
                    if (mInitLocBean != null && "psm_on_loc".equals(mInitLocBean.cmd)) {
                        isLongConnUi(false, R.string.mode_psm);
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 1) {
                                mainActivity.getGpsLoc(1);
                            }
                        }
                    } else if (mInitLocBean != null && ("sleep_on".equals(mInitLocBean.cmd) || "sleepy_loc".equals(mInitLocBean.cmd))) {
                        isLongConnUi(false, R.string.mode_sleep);
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 2) {
                                mainActivity.getGpsLoc(2);
                            }
                        }
                    } else {
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 3) {
                                mainActivity.getGpsLoc(3);
                            }
                        }
                    }
                } else {
                    // 0 关闭长连接 1开启长连接
                    if (mInitLocBean != null && "psm_on_loc".equals(mInitLocBean.cmd)) {
                        isLongConnUi(false, R.string.mode_psm);
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 1) {
                                mainActivity.getGpsLoc(1);
                            }
                        }
                    } else if (mInitLocBean != null && ("sleep_on".equals(mInitLocBean.cmd) || "sleepy_loc".equals(mInitLocBean.cmd))) {
                        isLongConnUi(false, R.string.mode_sleep);
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 2) {
                                mainActivity.getGpsLoc(2);
                            }
                        }
                    } else {
                        if (null != mainActivity) {
                            if (mainActivity.mTcpstate != 0) {
                                mainActivity.getGpsLoc(0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * With isShow true and ll_undev present, only hides the banner. Otherwise it shows the banner
     * and sets its text from the string resource id in content. If isShow is true but ll_undev is
     * null, it falls through and still sets the text.
     */
    public void isLongConnUi(boolean isShow, int content) {
        if (isShow) {
            if (ll_undev != null) {
                ll_undev.setVisibility(View.GONE);
                return;
            }
        }
        if (ll_undev != null) {
            ll_undev.setVisibility(View.VISIBLE);
        }
        if (null != tv_off_line) {
            tv_off_line.setText(content);
        }
    }

    // 宝贝列表
    // Made here, not with the view: MainActivity's device list and LocTimers results can arrive
    // before the pager has created this fragment's view.
    public ArrayList<LocBean> mLists = new ArrayList<>();
    private RecyclerView rvc_baby;
    private SwipeRefreshLayout srl;
    private ImageView iv_add_item;

    /**
     * The adapter is given mLists itself, so updataList and the checkDevList handler change what
     * it shows, and each change is followed by notifyDataSetChanged.
     */
    private void initBabyView() {
        iv_add_item = (ImageView) mLayout.findViewById(R.id.iv_add_item);
        srl = (SwipeRefreshLayout) mLayout.findViewById(R.id.srl);
        rvc_baby = (RecyclerView) mLayout.findViewById(R.id.rvc_baby);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        rvc_baby.setLayoutManager(linearLayoutManager);
        mAdapter = new BabyListAdapter(mActivity, mLists);
        rvc_baby.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        rvc_baby.setAdapter(mAdapter);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload is requested from MainActivity and the spinner is stopped at once,
                // without waiting for the reload to finish.
                mainActivity.checkDevList();
                srl.setRefreshing(false);
            }
        });
        mAdapter.setOnItemClickListerner(new BaseViewHolder.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting a device: keep it as mInitLocBean, switch from the list to the map
                // panel, let MainActivity load or show it, reset the command state, refresh the
                // info strip and mode banner, then draw its marker.
                LocBean bean = mLists.get(position);
                setmInitLocBean(bean);
                String address = bean.getAddress();
                ll_undev.setVisibility(View.GONE);
                mDeviceid = bean.getDeviceid();
                rl_kidslist.setVisibility(View.GONE);
                fl_location.setVisibility(View.VISIBLE);
                // A bean with battery 0, timestamp -1 and net -1 has no report yet, so
                // MainActivity is asked to fetch one (showLoc) instead of showing the stored one
                // (showLocBack).
                if (bean.getBattery() == 0 && bean.timestamp == -1 && bean.net == -1) {
                    mainActivity.showLoc(position);
                } else {
                    mainActivity.showLocBack(position);
                }
                // Only a non-empty id stops the animations, unlocks the command buttons and makes
                // this device the global current one. Otherwise BearApplication.deviceId keeps the
                // previous device.
                if (null != mDeviceid && !mDeviceid.isEmpty()) {
                    hide();
                    isStartCmd = false;
                    BearApplication.deviceId = mDeviceid;
                }
                isFirst = true;
                setInfo2Window(bean);
                showModeTips();
                if (null != bean) {
                    addMarker(bean);
                }
            }
        });
        iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, AddNewDeviceActivity.class));
            }
        });
        // 事件处理
        initEven();
    }

    /**
     * The list and the map panel swap visibility; onActivityResult also calls this to go back to
     * the list.
     */
    public void showList() {
        rl_kidslist.setVisibility(View.VISIBLE);
        fl_location.setVisibility(View.GONE);
    }

    /**
     * Linear search by device id: bean.deviceid must be non-null since equals is called on it.
     * Example: with [A, B] in the list, an updated B (unequal by LocBean.equals) replaces index 1;
     * an equal B changes nothing; a new C is appended at index 2.
     */
    public void updataList(LocBean bean) {
        int size = mLists.size();
        for (int i = 0; i < size; i++) {
            LocBean locBean = mLists.get(i);
            String deviceid = locBean.deviceid;
            // Devices are matched by id. A changed bean replaces its entry in place, and an
            // unchanged one leaves the list as it is.
            if (bean.deviceid.equals(deviceid)) {
                if (!locBean.equals(bean)) {
                    mLists.set(i, bean);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        mLists.add(bean);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the drawable with its bounds set to its minimum size, which setCompoundDrawables
     * needs because it draws using existing bounds. Above API 21 it loads through ContextCompat;
     * API 21 itself and below use VectorDrawableCompat.
     */
    private static Drawable svg2bitmap(Context ctx, int paramResId) {
        Drawable b = null;
        if (Build.VERSION.SDK_INT > 21) {//21 is API-Level of 5.0
            Drawable kitkatDrawable = ContextCompat.getDrawable(ctx, paramResId);
            kitkatDrawable.setBounds(0, 0, kitkatDrawable.getMinimumWidth(),
                    kitkatDrawable.getMinimumHeight());
            b = kitkatDrawable;
        } else {
            VectorDrawableCompat v = VectorDrawableCompat.create(ctx.getResources(), paramResId, ctx.getTheme());
            v.setBounds(0, 0, v.getMinimumWidth(),
                    v.getMinimumHeight());
            b = v;
        }
        return b;
    }

    // popupwindow
    private PopupWindow mWindow;

    /**
     * Builds a new PopupWindow on each call unless one is showing. Every entry starts its screen
     * and then dismisses the popup.
     */
    private void showPopupWindow() {
        if (null != mWindow) {
            if (mWindow.isShowing()) {
                return;
            }
        }
        // Per-device flag from preferences; when true, the message entry also gets the oval badge
        // drawable on its right side.
        boolean hasUnread = (boolean) SPUtils.get(mActivity, BearApplication.deviceId, "key_has_unread_dynamic_msg", false);
        // 设置PopupWindow的View
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow, null, false);
        TextView tv_safe_zone = (TextView) view.findViewById(R.id.tv_safe_zone);
        tv_safe_zone.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_item_safe_zone), null, null, null);
        tv_safe_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, GeofenceListActivity.class);
                startActivity(intent);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        TextView tv_mode_position = (TextView) view.findViewById(R.id.tv_mode_location);
        tv_mode_position.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_mode_location), null, null, null);
        view.findViewById(R.id.tv_mode_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, LocationModeActivity.class);
                // mDeviceid is null here until a list item with a non-empty id has been clicked.
                intent.putExtra("devId", mDeviceid);
                startActivity(intent);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        TextView tv_mode_net = (TextView) view.findViewById(R.id.tv_mode_net);
        tv_mode_net.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_net), null, null, null);
        view.findViewById(R.id.tv_mode_net).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PriorityNetActivity.class);
                intent.putExtra("devId", mDeviceid);
                startActivity(intent);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        if (hasUnread) {
            tv_message.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_dev_msg), null, svg2bitmap(mActivity, R.drawable.shape_oval), null);
        } else {
            tv_message.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_dev_msg), null, null, null);
        }
        view.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, LogsActivity.class);
                startActivity(intent);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        TextView tv_dev_info = (TextView) view.findViewById(R.id.tv_dev_info);
        tv_dev_info.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_dev_info), null, null, null);
        view.findViewById(R.id.tv_dev_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, BabyInfoActivity.class);
                // Request codes 10 and 21 are used below; onActivityResult checks only the result
                // code, and 21 sends the fragment back to the list.
                startActivityForResult(intent, 10);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });

        TextView tv_dev_qrcode = (TextView) view.findViewById(R.id.tv_dev_qrcode);
        tv_dev_qrcode.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_dev_qrcode), null, null, null);
        view.findViewById(R.id.tv_dev_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, DevInfoActivity.class);
                startActivityForResult(intent, 21);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });

        TextView tv_dev_member = (TextView) view.findViewById(R.id.tv_dev_member);
        tv_dev_member.setCompoundDrawables(svg2bitmap(mActivity, R.drawable.ic_item_guardian), null, null, null);
        view.findViewById(R.id.tv_dev_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MemberActivity.class);
                startActivity(intent);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });

        // The window is focusable, outside-touchable and has a background drawable, so a touch
        // outside it dismisses it and runs the dismiss listener.
        mWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        // Offsets come from the menu icon's screen position. Example: screen width 1080, icon left
        // at 980, top at 100, height 60 and 10 dp = 30 px give x = 1080 - 980 + 30 = 130 and y =
        // -100 + 60 = -40.
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int[] location = new int[2];
        iv_menu.getLocationOnScreen(location);
        int menu_H = iv_menu.getMeasuredHeight();
        int y = -location[1] + menu_H;   // 菜单高度
        int x = screenWidth - location[0] + DensityUtils.dp2px(mActivity, 10);   // 左、右边距
        mWindow.showAtLocation(view, Gravity.RIGHT, x, y);
        // Restores the closed state so the next tap on the menu opens the popup again.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭popuwindow 的回调
                iv_menu.setImageResource(R.drawable.ic_location_menu);
                isCheck = true;
            }
        });
    }

    /**
     * Confirmation for a remote upgrade check; the positive button runs remoteUpgrade and
     * dismisses the dialog, the negative one only closes it.
     */
    private void showRemoteeUpgradeDialog() {
        BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.remote_upgrade);
        dialog.setMessage("发送指令让设备自动检查升级？");
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteUpgrade();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the upgrade request for the current device off the UI thread. A null result or a
     * status other than 200 and -1 shows a failure toast, and -1 asks the user to check the
     * network. For 200, "state" 0 means the command was sent, 1 means already up to date, and any
     * other state shows nothing.
     */
    private void remoteUpgrade() {
        new AsyncTask<Void, Void, CSSResult<Integer, String>>() {
            @Override
            protected CSSResult<Integer, String> doInBackground(Void... voids) {
                return HttpUtils.newInstance(getContext()).remoteUpgrade(BearApplication.deviceId);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> cssResult) {
                super.onPostExecute(cssResult);
                if (cssResult == null) {
                    ToastUtil.show(getContext(), "命令下发失败");
                    return;
                }
                if (cssResult.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(cssResult.getResp());
                        int state = jsonObject.optInt("state");
                        //0 成功 ；1不需要更新
                        if (state == 0) {
                            ToastUtil.show(getContext(), "命令下发成功");
                        } else if (state == 1) {
                            ToastUtil.show(getContext(), "当前版本为最新版本");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (cssResult.getStatus() == -1) {
                    ToastUtil.show(getContext(), R.string.check_net);
                } else {
                    ToastUtil.show(getContext(), "命令下发失败");
                }
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before super, and every use elsewhere checks for null because it is null until
        // this callback runs. The host must be a MainActivity or this cast throws.
        mainActivity = (MainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    private MainActivity mainActivity;
    /**
     * The three button images must hold AnimationDrawables for these casts. Each is stopped on
     * frame 0 until show starts it.
     */
    private void initAnimDrawable(View v) {
        // 初始化定位、上报、倾听动画.
        ImageView once = (ImageView) v.findViewById(R.id.imageView1);
        this.once = (AnimationDrawable) once.getDrawable();
        ImageView more = (ImageView) v.findViewById(R.id.imageView2);
        this.more = (AnimationDrawable) more.getDrawable();
        ImageView listen = (ImageView) v.findViewById(R.id.imageView3);
        this.listen = (AnimationDrawable) listen.getDrawable();

        this.once.stop();
        this.once.selectDrawable(0);
        this.more.stop();
        this.more.selectDrawable(0);
        this.listen.stop();
        this.listen.selectDrawable(0);

        rl_cndmode_tips = v.findViewById(R.id.rl_cndmode_tips);
        tv_cmdmode_tips = (TextView) v.findViewById(R.id.tv_cmdmode_tips);
        // Closing the tip clears it and records the close for the current device through
        // SPUtils.usercloseTips.
        View view2 = v.findViewById(R.id.btn_close);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_cmdmode_tips.setText("");
                rl_cndmode_tips.setVisibility(View.GONE);
                SPUtils.usercloseTips(getActivity(), BearApplication.deviceId);
            }
        });

    }

    public void hasnocmdTips() {
        tv_cmdmode_tips.setText(getActivity().getString(R.string.cmd_mode_tcp_nocmd_tips));
        rl_cndmode_tips.setVisibility(View.GONE);
    }

    /**
     * Shows the command tip for 15000 ms. After the delay, an attached fragment hides it on the UI
     * thread; a detached one posts -99999, whose handler case does the same. onStop removes
     * pending callbacks, so a stop before the delay drops the hide.
     */
    public void hasnoTips() {
        tv_cmdmode_tips.setText(getActivity().getString(R.string.cmd_mode_tcp_cmd_tips));
        rl_cndmode_tips.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_cmdmode_tips.setText("");
                            rl_cndmode_tips.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(-99999);
                    }
                }
            }
        }, 15000);
    }

    /**
     * The last entry of the insertion-ordered mapMakerInfos is the most recently added marker. Its
     * bean is marked as a recording, and a file path is built from the bean's ref when it has
     * none. An empty map changes nothing.
     */
    public void reflashREC(TimeLineBean bean) {
        if (null != mapMakerInfos && mapMakerInfos.size() > 0) {
            ArrayList<LocBean> locations = new ArrayList<>();
            for (Map.Entry<Marker, LocBean> entry : mapMakerInfos.entrySet()) {
                locations.add(entry.getValue());
            }
            LocBean locBean = locations.get(locations.size() - 1);
            locBean.cmd = "record_loc";
            if (null == locBean.getRecordFile()) {
                String ref = bean.getRef();
                String apppath = Config.getAppFilePath(Config.audioPath, ref);
                LogUtils.wtf("nmb", "recordFile:" + apppath);
                locBean.setRecordFile(apppath);
            }
        }
    }

    private AnimationDrawable once;
    private AnimationDrawable more;
    private AnimationDrawable listen;

    /**
     * Refreshes the tip banner and the app's SIM code first. Every branch below leaves the call
     * button hidden.
     */
    public void initCallButton() {
        isShowOrHideTips();
        SimCodeUtil.instance().modifyApplicationSimCode();
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId)) {
            callButton.setVisibility(View.GONE);
        } else {
            String simCode = BearApplication.simCode;
            if (null != simCode && !"".equals(simCode)) {
                if (simCode.length() == 11) {
                    callButton.setVisibility(View.GONE);
                } else {
                    callButton.setVisibility(View.GONE);
                }
            } else {
                callButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once per map: onDestroy sets aMap to null, so a new view sets it up again. setMyLoc
     * needs aMap, so it comes right after getMap.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setMyLoc();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // 第一次进入，移动到上次位置
            initLoaction(true);
        }
    }

    /**
     * With isFirst, moves the camera to the phone position saved by storeLocation at zoom 13. A
     * read failure leaves both values at 0, and a stored latitude or longitude of exactly 0 also
     * skips the move. The parameter hides the field of the same name.
     */
    public void initLoaction(boolean isFirst) {
        if (aMap == null) {
            return;
        }
        if (isFirst) {
            double lat = 0;
            double lon = 0;
            try {
                lat = (float) SPUtils.get(mainActivity, "location_lat", (float) 0);
                lon = (float) SPUtils.get(mainActivity, "location_lon", (float) 0);
            } catch (Exception e) {
            }
            if (0 != lat && 0 != lon) {
                LatLng pos = new LatLng(lat, lon);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13.0f));
            }
        }
        // Registering this as the location source and enabling my-location is what makes AMap call
        // activate and start the phone's location client.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * A bean is geocoded only until a lookup succeeds, since only success sets its search flag;
     * failed lookups run again the next time the bean is drawn.
     */
    private void searchAddress(Marker maker, LocBean loc) {
        if (!loc.isSearch()) {
            new GeoTask(maker, loc).execute();
        }
    }

    /**
     * Reverse-geocodes a marker's position with a blocking getFromLocation call on an AsyncTask
     * thread, 50 m radius, AMap coordinates. On success the formatted address goes into the bean
     * and the pair is put back into mapMakerInfos. If that marker is still the shown one, the info
     * strip is refreshed on the UI thread.
     */
    class GeoTask extends AsyncTask<Void, Void, Void> {

        private Marker maker;
        private LocBean loc;

        public GeoTask(Marker maker, LocBean loc) {
            this.maker = maker;
            this.loc = loc;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (null == mainActivity) {
                return null;
            }
            LatLng position = maker.getPosition();
            if (null == position) {
                return null;
            }
            LatLonPoint latLonPoint = new LatLonPoint(position.latitude, position.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50.0F, GeocodeSearch.AMAP);
            RegeocodeAddress fromLocation = null;
            try {
                fromLocation = mainActivity.geocodeSearch.getFromLocation(query);
                if (null != fromLocation) {
                    String address = fromLocation.getFormatAddress();
                    loc.setAddress(address);
                    loc.setSearch(true);
                    mapMakerInfos.put(maker, loc);
                    // marker_show is set in addMarker before this task starts, so it is non-null
                    // here.
                    if (marker_show.equals(maker)) {
                        if (null == mainActivity) {
                            return null;
                        }
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoWindow(maker);
                            }
                        });
                    }
                    LogUtils.e(".........search..........", "end");
                } else {
                    LogUtils.e(".........search..........", "bad end");
                }
            } catch (AMapException e) {
                // On an AMapException only the error code is logged; the bean keeps its previous
                // address and stays unsearched.
                e.printStackTrace();
                LogUtils.e(".........search..........", "error:" + e.getErrorCode());
            }
            return null;
        }
    }

    /**
     * Looks the bean up by marker; the overload below takes the bean directly.
     */
    private void showInfoWindow(Marker maker) {
        LocBean mLocBean = mapMakerInfos.get(maker);
        setInfo2Window(mLocBean);
    }

    private void showInfoWindow(LocBean mLocBean) {
        setInfo2Window(mLocBean);
    }

    /**
     * Redraws the marker for the given bean, but the network icon follows mInitLocBean, which may
     * be a different bean.
     */
    public void resetView(LocBean bean) {
        if (null != aMap) {
            addMarker(bean);
        }
        if (null != iv_net) {
            if (mInitLocBean != null) {
                Log.i("ceshi", mInitLocBean.getNet() + "=mInitLocBean.getNet()");
                iv_net.setVisibility(View.VISIBLE);
                if (mInitLocBean.getNet() == 0) {
                    iv_net.setImageResource(R.drawable.ic_net_e);
                } else if (mInitLocBean.getNet() == 1) {
                    iv_net.setImageResource(R.drawable.ic_net_nb);
                } else {
                    iv_net.setVisibility(View.GONE);
                }
            } else {
                iv_net.setVisibility(View.GONE);
            }
        }
    }

    /**
     * aMap.clear removes every marker and the accuracy circle; mapMakerInfos keeps its entries.
     */
    public void cleanMarker() {
        if (null != aMap) {
            aMap.clear();
        }
    }

    /**
     * While a command is running every click here is ignored. The call button opens the call
     * dialog, and the three command buttons go straight to hasTcpLonc, the network path.
     */
    @Override
    public void onClick(View v) {
        if (isStartCmd) {
            if (null != mainActivity) {
            }
            return;
        }
        int id = v.getId();
        if (id == R.id.call) {
            showNotifyCallDialog();
        } else if (id == viewMore || id == viewOnce || id == viewLinsten) {
            hasTcpLonc(id);
        }
    }

    /**
     * Returning true marks the click as handled, so AMap shows no default info window; the panel
     * is refilled only when the marker's own info window is not shown.
     */
    @Override
    public boolean onMarkerClick(Marker maker) {
        LogUtils.e(TAG, "onMarkerClick");
        if (!maker.isInfoWindowShown()) {
            showInfoWindow(maker);
            marker_show = maker;
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker maker) {
        LogUtils.e(TAG, "onInfoWindowClick");
    }

    private View play_record;
    private TableRow info_s_tr;
    private ImageView s_f;

    /** 初始化InfoWindow **/
    private void initInfoWindow(View v) {
        String packageName = mActivity.getPackageName();
        play_record = v.findViewById(R.id.play_record);
        info_address = (TextView) v.findViewById(R.id.info_address);
        info_time = (TextView) v.findViewById(R.id.info_time);
        info_s_c = (TextView) v.findViewById(R.id.info_s_c);
        info_s_s = (TextView) v.findViewById(R.id.info_s_s);
        info_s_tr = (TableRow) v.findViewById(R.id.info_s_tr);
        rl_foot = v.findViewById(R.id.rl_foot);
        img_foot = (ImageView) v.findViewById(R.id.img_foot);
        s_f = (ImageView) v.findViewById(R.id.s_f);
        img_battery = (ImageView) v.findViewById(R.id.img_battery);
        v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        if (null != packageName && packageName.equals("com.zendatro.jdpets")) {
            img_foot.setImageResource(R.drawable.ic_tarck);
        } else {
            img_foot.setImageResource(R.drawable.ic_tarck_child);
        }
        rl_foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                if (lastLocBean != null) {
                    intent.putExtra("dev", lastLocBean.getDeviceid());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the info strip from a bean and redraws the accuracy circle, which also moves the
     * camera. Battery icons: above 90 is 5 bars, 70–90 is 4, 40–69 is 3 (70 already matched the
     * branch before), 20–39 is 2 and 19 or less is 1.
     */
    private void setInfo2Window(LocBean mLocBean) {
        info_address.setText("" + mLocBean.getAddress());
        int bimg = 0;
        if (mLocBean.battery > 90) {
            bimg = R.drawable.ic_power_5;
        } else if (mLocBean.battery <= 90 && mLocBean.battery >= 70) {
            bimg = R.drawable.ic_power_4;
        } else if (mLocBean.battery <= 70 && mLocBean.battery >= 40) {
            bimg = R.drawable.ic_power_3;
        } else if (mLocBean.battery <= 39 && mLocBean.battery >= 20) {
            bimg = R.drawable.ic_power_2;
        } else if (mLocBean.battery <= 19) {
            bimg = R.drawable.ic_power_1;
        }
        // Accuracy shown: GPS (from 1) is always 10 m and cell (from 4) is always 500 m; Wi-Fi,
        // mix and unknown sources use half the range floored to tens. The cast binds before the
        // division: range 345 gives 172.5, then 172, then 170.
        double range = mLocBean.range * 0.5;
        // GPS 定位精度固定显示为 10 米
        int range_i = 10;
        int rangeHalf = (int) range / 10 * 10;
        int from = mLocBean.from;
        switch (from) {
            case 1:
                info_s_c.setText(R.string.gps_loc);
                markerIconRes = R.drawable.ic_marker_gps;
                break;
            case 4:
                range_i = 500;
                info_s_c.setText(R.string.cdma_loc);
                markerIconRes = R.drawable.ic_marker_cdma;
                break;
            case 2:
                range_i = rangeHalf;
                info_s_c.setText(R.string.wifi_loc);
                markerIconRes = R.drawable.ic_marker_wifi;
                break;
            case 3:    // mix
                range_i = rangeHalf;
                info_s_c.setText(R.string.mix_loc);
                markerIconRes = R.drawable.ic_marker_mix;
                break;
            // An unknown source sets neither text nor icon, so info_s_c and markerIconRes keep
            // what the previous bean set.
            default:
                range_i = rangeHalf;
                break;
        }
        String format = String.format(getString(R.string.loc_accuracy), range_i);
        info_s_s.setText(format);
        // The bean's coordinates were already corrected in addMarker, so the circle is centred on
        // the drawn marker.
        addCircle(range_i, new LatLng(mLocBean.getLatitude(), mLocBean.getLongitude()));
        play_record.setClickable(false);
        tv_power.setText(mLocBean.battery + "%");
        iv_power.setImageResource(bimg);
        s_f.setImageResource(markerIconRes);
        s_f.setClickable(false);
        // The play control is active only for recording beans with a token or a file. The icon
        // shows whether this bean was played before.
        if ("record_loc".equals(mLocBean.getCmd())) {
            if (null != mLocBean.getToken() || null != mLocBean.getRecordFile()) {
                if (mLocBean.isIsplayed()) {
                    s_f.setImageResource(R.drawable.anim_play_2);
                } else {
                    s_f.setImageResource(R.drawable.img_audio_ready);
                }
                info_s_c.setText(R.string.cmd_record_success);
                play_record.setClickable(true);
                play_record.setOnClickListener(new View.OnClickListener() {    // 点击播放录音
                    @Override
                    public void onClick(View v) {
                        if (null == mainActivity) {
                            return;
                        }
                        // A tap switches to the running animation. While nothing plays, it starts
                        // the bean's file, or the last file received from the handler when the
                        // bean has none; without either it stops again. A tap during playback
                        // stops it through stopPlayRecord.
                        s_f.setImageResource(R.drawable.anim_play);
                        recordAnimDra = (AnimationDrawable) s_f.getDrawable();
                        if (!isPlaying) {
                            recordAnimDra.start();
                            String recordFile = mLocBean.getRecordFile();
                            if (null != recordFile) {
                                recfile = recordFile;
                            }
                            if (null == recfile) {
                                recordAnimDra.stop();
                                return;
                            }
                            AudioUtils.newIntance().playAudio(mainActivity, recfile);
                            isPlaying = true;
                            mLocBean.setIsplayed(true);
                            // When playback ends, the player is released, the animation stops, the
                            // icon returns to the played state and the next tap starts playback
                            // again.
                            AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    if (null != recordAnimDra) {
                                        recordAnimDra.stop();
                                    }
                                    s_f.setImageResource(R.drawable.anim_play_2);
                                    isPlaying = false;
                                }
                            });
                        } else {
                            stopPlayRecord();
                        }
                    }
                });
            }
        }

        String convert2Date = ConvertUtil.convert2Date(mLocBean.getTimestamp());
        info_time.setText("" + convert2Date);
        // When the converted time is the app's R.string.obtai text, the source and accuracy row is
        // hidden.
        if (convert2Date.equals(BearApplication.getInstance().getString(R.string.obtai))) {
            info_s_tr.setVisibility(View.GONE);
        } else {
            info_s_tr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icon of the last source shown, kept between calls so an unknown source reuses it.
     */
    private int markerIconRes;

    /**
     * MapView needs each lifecycle call forwarded from the fragment; here, on resume, on pause and
     * on destroy.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();// 不要生命周期，地图就动不了.
        LogUtils.e(TAG, "onResume");
        initCallButton();
    }

    /**
     * Does nothing while stopped, detached or without a current device. A can-mode of -1 or 2
     * hides the tip; otherwise the no-command tip is used only when dev mode is 0 and the
     * per-device show-tips flag is set, and the tip is hidden in every other case.
     */
    public void isShowOrHideTips() {
        if (!rttfstop && getActivity() != null && !TextUtils.isEmpty(BearApplication.deviceId)) {
            if ((SPUtils.getCanDevMode(getActivity(), BearApplication.deviceId) == -1
                    || SPUtils.getCanDevMode(getActivity(), BearApplication.deviceId) == 2)) {
                rl_cndmode_tips.setVisibility(View.GONE);
                tv_cmdmode_tips.setText("");
            } else {
                int devMode = SPUtils.getDevMode(getActivity(), BearApplication.deviceId);
                boolean isShowTips = SPUtils.isShowTips(getActivity(), BearApplication.deviceId);
                boolean b = devMode == 0 ? true : false;
                if (b && isShowTips) {
                    hasnocmdTips();
                } else {
                    rl_cndmode_tips.setVisibility(View.GONE);
                    tv_cmdmode_tips.setText("");
                }
            }
        }
    }

    /**
     * rttfstop is cleared first so handler results are shown again; the animations are stopped
     * unless a command is still running.
     */
    @Override
    public void onStart() {
        super.onStart();
        rttfstop = false;
        LogUtils.e(TAG, "onStart");
        showModeTips();
        if (!isStartCmd) {
            hide();
        }
    }

    /**
     * True between onPause and onStart; handler cases check it and skip toasts and marker drawing
     * while the fragment is not visible.
     */
    private boolean rttfstop = false;

    /**
     * Stops the phone's location client and any recording playback, so nothing keeps running in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        rttfstop = true;
        mapView.onPause();
        stopLocation();
        stopRecord();
        LogUtils.e(TAG, "onPause");
    }

    /**
     * Removes every pending callback and message, dropping the 15 s tip hide and the 1.5 s zoom
     * check that may still be queued.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        LogUtils.e(TAG, "onStop");
    }

    /**
     * Saves the phone's position before teardown, clears and releases the map, and resets the
     * static isStartCmd so a new instance does not start locked. The RxBus keys match those in
     * initEven.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        storeLocation();
        if (null != aMap) {
            aMap.clear();
            aMap = null;
        }
        mapView.onDestroy();// 不要生命周期，地图就动不了.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        isStartCmd = false;
        if (null != mWindow) {
            if (mWindow.isShowing()) {
                mWindow.dismiss();
            }
            mWindow = null;
        }
        LogUtils.e(TAG, "onDestroy");
        RxBus.getIntance().unSubscribe("updateDev");
        RxBus.getIntance().unSubscribe("checkDevList");
    }

    /**
     * Stored as floats under the same keys initLoaction reads as floats. A fix of exactly (0, 0)
     * is saved too, and initLoaction treats it as no position.
     */
    private void storeLocation() {
        if (null != currALocation) {
            float lat, lon;
            lat = (float) currALocation.getLatitude();
            lon = (float) currALocation.getLongitude();
            SPUtils.put(mainActivity, "location_lat", lat);
            SPUtils.put(mainActivity, "location_lon", lon);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, "onDestroyView");
    }

    private AnimationDrawable recordAnimDra;
    /**
     * True from the start of playback until it ends or is stopped; the play control uses it to
     * choose between start and stop.
     */
    boolean isPlaying = false;
    private TextView tv_power;

    /**
     * Stops playback without releasing the player; stopPlayRecord releases it instead. Does
     * nothing when nothing is playing.
     */
    public void stopRecord() {
        if (isPlaying) {
            if (null != recordAnimDra) {
                recordAnimDra.stop();
            }
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.mediaplayer().stop();
            isPlaying = false;
        }
    }

    /**
     * Marks a command as running and plays the button animation from its first frame, restarting
     * it if it was already running.
     */
    private void show(AnimationDrawable anim) {
        isStartCmd = true;
        if (null != anim && anim.isRunning()) {
            anim.stop();
            anim.selectDrawable(0);
            anim.start();
        } else {
            anim.start();
        }
    }

    /**
     * Stops and rewinds only running animations; callers clear isStartCmd themselves.
     */
    public void hide() {
        if (null != once && once.isRunning()) {
            once.stop();
            once.selectDrawable(0);
        }
        if (null != more && more.isRunning()) {
            more.stop();
            more.selectDrawable(0);
        }
        if (null != listen && listen.isRunning()) {
            listen.stop();
            listen.selectDrawable(0);
        }
    }

    public View fl_location;

    /**
     * Zoom 16 for ranges above 400, else 17. With needCheck, after 1500 ms a zoom below 16 starts
     * the move once more without the check, so there is at most one retry. Example: range 500
     * gives 16; if the camera sits at 14 after 1.5 s, it is moved again.
     */
    private void animateCamera(LocBean loc, int range, boolean needCheck) {
        final float zoom;
        if (range > 400) {
            zoom = 16;
        } else {
            zoom = 17;
        }
        LogUtils.e("animateCamera", "zoom:" + zoom);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.latitude, loc.longitude), zoom);
        aMap.animateCamera(cu);
        if (needCheck) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("animateCamera", "check");
                    float temp = aMap.getCameraPosition().zoom;
                    if (temp < 16) {
                        LogUtils.e("animateCamera", "check - done");
                        animateCamera(loc, range, false);
                    }
                }
            }, 1500);
        }
    }

    /**
     * The radius is capped at 500 m; e.g. a cell fix of 500 stays 500 and 800 becomes 500. The
     * previous circle is removed so only one is drawn, and the camera is then fitted to the
     * radius.
     */
    private void addCircle(int range, LatLng location) {
        if (range > 500) {
            range = 500;
        }
        //移除之前绘制的圆，执行到这里的时候，这个是前面的circle变量
        if (myCircle != null) {
            myCircle.remove();
        }
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(location);
        circleOptions.radius(range);
        circleOptions.strokeColor(Color.argb(100, 244, 215, 79));
        circleOptions.fillColor(Color.argb(100, 244, 215, 79));
        circleOptions.strokeWidth(1);

        Circle circle = aMap.addCircle(circleOptions);
        moveCamera(range, location);
        myCircle = circle;
    }

    // 移动视图
    private void moveCamera(int range, LatLng location) {
        int widthLevel = 19;
        if (range >= 50 && range < 50) {
            widthLevel = 19;
        } else if (range >= 50 && range < 100) {
            widthLevel = 19;
        } else if (range >= 100 && range < 200) {
            widthLevel = 18;
        } else if (range >= 200 && range < 300) {
            widthLevel = 17;
        } else if (range >= 300 && range <= 500) {
            widthLevel = 16;
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(location, widthLevel);
        aMap.animateCamera(cu);
    }

    /**
     * Last bean drawn. The history entry takes its device id, and onActivityResult redraws it.
     */
    private LocBean lastLocBean;

    /**
     * Draws one marker for a bean and makes it the shown one. The static bean is written first, so
     * a null argument sets it to null and returns. A bean whose source is not 1 to 4 gets no icon,
     * and then the map is neither cleared nor redrawn.
     */
    private void addMarker(LocBean mLocBean) {
        bean = mLocBean;
        if (null == mLocBean) {
            return;
        }
        if (lastLocBean != null) {
            mLocBean.getDeviceid();
            lastLocBean.getDeviceid();
        }
        lastLocBean = mLocBean;
        MarkerOptions optionsServer = new MarkerOptions();
        double latServer = mLocBean.latitude;
        double lonServer = mLocBean.longitude;
        LogUtils.e("Marker", "(" + latServer + "," + lonServer + ")");
        int from = mLocBean.getFrom();
        if (from == 1 && !mLocBean.corrected) { //gps
            // Only GPS fixes (from == 1) go through the correction. Other sources are used as
            // given. The corrected coordinates are then written back into the bean, which is
            // marked so that drawing the same bean again does not correct it twice.
            double[] gpsNew = gpsChange.transform(latServer, lonServer);
            latServer = gpsNew[0];
            lonServer = gpsNew[1];
            mLocBean.corrected = true;
        }
        mLocBean.setLatitude(latServer);
        mLocBean.setLongitude(lonServer);
        LatLng ll = new LatLng(latServer, lonServer);
        optionsServer.position(ll);
        // Anchor at 90% of the height: in the 120x170 example under mergeBitmapCircle, the map
        // point falls at y = 153, inside the source dot at the bottom.
        optionsServer.anchor(0.5f, 0.9f);
        optionsServer.draggable(false);
        optionsServer.title("" + latServer);
        optionsServer.snippet("" + lonServer);
        int iconRes = 0;
        switch (mLocBean.from) {
            case 1:
                iconRes = R.drawable.point_gps;
                break;
            case 2:
                iconRes = R.drawable.point_wifi;
                break;
            case 3:
                iconRes = R.drawable.point_mix;
                break;
            case 4:
                iconRes = R.drawable.point_cdma;
                break;
        }
        LogUtils.i("addMarker", "icon:" + iconRes);
        // Clearing the map removes the old marker and circle, so only this device's marker
        // remains.
        if ((iconRes != 0)) {
            aMap.clear();
            Bitmap bitmap_logo = null;
            // Icon composition: the device's avatar from storage is circled and put on the
            // location pin by mergeBitmap, and mergeBitmapCircle then adds the source dot below.
            // Without a stored avatar, a default avatar is used when the current device is known,
            // and otherwise the bare pin sits over the dot.
            if (null != lastLocBean) {
                String did1 = mLocBean.getDeviceid();
                if (null != did1) {
                    bitmap_logo = BitmapUtil.getBitmapFromSdCard(did1);
                }
            }
            Bitmap bitmap_ico = null;
            if (null == bitmap_logo) {
                // This fallback uses the global current device, not the bean's device id.
                Device device = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
                if (null != device) {
                    String sex = device.getSex();
                    // A sex of "null", an empty string or the boy label picks the boy avatar; any
                    // other value picks the girl avatar.
                    boolean male = "null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex);
                    bitmap_logo = BitmapFactory.decodeStream(getResources().openRawResource(male
                            ? R.drawable.ic_list_boy : R.drawable.ic_list_girl));
                    bitmap_ico = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_location_ico));
                    bitmap_logo = mergeBitmap(bitmap_ico, bitmap_logo);
                    Bitmap head = BitmapFactory.decodeStream(getResources().openRawResource(iconRes));
                    Bitmap bitmap = mergeBitmapCircle(head, bitmap_logo);
                    optionsServer.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    bitmap_ico = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_location_ico));
                    Bitmap head = BitmapFactory.decodeStream(getResources().openRawResource(iconRes));
                    Bitmap bitmap = mergeBitmapCircle(head, bitmap_ico);
                    optionsServer.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                }
            } else {
                bitmap_ico = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_location_ico));
                bitmap_logo = mergeBitmap(bitmap_ico, bitmap_logo);

                Bitmap head = BitmapFactory.decodeStream(getResources().openRawResource(iconRes));
                Bitmap bitmap = mergeBitmapCircle(head, bitmap_logo);

                optionsServer.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            // The info-window step below animates the camera again through addCircle; the 1.5 s
            // check in animateCamera zooms back in if the zoom ended below 16.
            Marker markerLoc = aMap.addMarker(optionsServer);
            animateCamera(mLocBean, mLocBean.range, true);
            mapMakerInfos.put(markerLoc, mLocBean);
            showInfoWindow(mLocBean);
            marker_show = markerLoc;
            searchAddress(markerLoc, mLocBean);
        }
    }

    private View ll_undev;
    private TextView tv_off_line;
    /**
     * Handles the results posted by the command objects. Result and failure cases stop the
     * animations and clear isStartCmd, except periodic reports (handler_getMoreLoc), which draw
     * each fix and leave the command running. The no-argument Handler is bound to the looper of
     * the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {   // 定位 上报 控制
                case -15:
                    if (rttfstop) {
                        return;
                    }
                    if (null == mainActivity) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.smssuccess);
                    break;
                // The try blocks let a failure while stopping animations still reach the toast;
                // toasts are skipped while stopped or detached.
                case watchIsBusy:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    if (null == mainActivity) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.watchbusy);
                    break;
                case otherError:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    break;
                // In dev mode 1 the 15 s tip is shown before the rttfstop check, so it appears
                // even when the toast is skipped.
                case timeout:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 1) {
                        hasnoTips();
                    }
                    if (rttfstop) {
                        return;
                    }
                    if (null == mainActivity) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.timeout1);
                    break;
                case net:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.netError1);
                    if (SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 1) {
                        hasnoTips();
                    }
                    break;
                // Stops the command and shows the R.string.nomoney toast; this case does not check
                // rttfstop.
                case -88888:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    ToastUtil.show(mainActivity, R.string.nomoney);
                    break;
                case -14:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    if (null == mainActivity) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.smsfail);
                    break;
                // Draws the one-off fix and saves it for the current device through
                // SPUtils.storeLocINFO; drawing is skipped while stopped.
                case handler_getOnceLoc:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    LocBean locBean = (LocBean) msg.obj;
                    addMarker(locBean);
                    if (null == mainActivity) {
                        return;
                    }
                    SPUtils.storeLocINFO(mainActivity.getApplicationContext(), BearApplication.deviceId, locBean);
                    break;
                case handler_getMoreLoc6:
                    try {
                        isStartCmd = false;
                        hide();
                    } catch (Exception e) {
                    }
                    break;
                // Periodic fixes are drawn one by one while the command stays running, until
                // handler_getMoreLoc6 or a failure code ends it.
                case handler_getMoreLoc:
                    if (rttfstop) {
                        return;
                    }
                    LocBean obj = (LocBean) msg.obj;
                    addMarker(obj);
                    break;
                case handler_getRec:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    // arg1 carries the recording outcome: recFail (-2) or recSus (1). The failure
                    // tip is shown for dev mode 0, unlike timeouts and network errors, which use
                    // mode 1.
                    if (msg.arg1 == recFail) {
                        LogUtils.e(TAG, "recFail");
                        if (null == mainActivity) {
                            return;
                        }
                        mainActivity.doFailListen();
                        ToastUtil.show(mainActivity, R.string.cmd_record_fail);
                        if (SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 0) {
                            hasnoTips();
                        }
                    } else if (msg.arg1 == recSus) {
                        recfile = msg.getData().getString("uri");
                        LocBean locBean1 = (LocBean) msg.getData().getSerializable("locBean");
                        if (null == locBean1 || null == recfile) {
                            if (null == mainActivity) {
                                return;
                            }
                            ToastUtil.show(mainActivity, R.string.otherError);
                        } else {
                            locBean1.setRecordFile(recfile);
                            addMarker(locBean1);
                        }
                        LogUtils.e(TAG, "recfile= " + recfile);
                    }
                    break;
                // Posted by the delayed hide in hasnoTips when the fragment is no longer attached.
                case -99999://tips消失
                    tv_cmdmode_tips.setText("");
                    rl_cndmode_tips.setVisibility(View.GONE);
                    break;
            }
        }
    };
    public final int recFail = -2;
    public final int recSus = 1;
    private String recfile;

    /**
     * cmdType is the pressed button's view id. The call type unlocks commands and dials the watch
     * SIM. The SMS type starts CmdWatchedFirstSms with this handler and plays the matching button
     * animation, which marks the command as running. Cancel always unlocks; any other notifyType
     * gets no positive button.
     */
    private void showNotifyDialog(int notifyType, int cmdType) {
        if (null == mainActivity) {
            return;
        }
        final BaseDialog adMsg = new BaseDialog(mainActivity);
        adMsg.setTitle("提示");
        switch (notifyType) {
            case TYPE_CALL_PHONE:
                adMsg.setMessage("京选智能伴侣将通过打电话来进行远程监听，确定打电话吗？");
                adMsg.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isStartCmd = false;
                        callToWatch(BearApplication.simCode);
                        adMsg.dismiss();
                    }
                });
                break;
            case TYPE_SEND_SMS:
                adMsg.setMessage("京选智能伴侣将调用手机短信功能发送指令，确定发送吗？");
                adMsg.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null == mainActivity) {
                            return;
                        }
                        new CmdWatchedFirstSms(cmdType, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch).start();
                        adMsg.dismiss();
                        if (cmdType == viewOnce) {
                            show(once);
                        }
                        if (cmdType == viewMore) {
                            show(more);
                        }
                        if (cmdType == viewLinsten) {
                            show(listen);
                        }
                    }
                });
                break;
        }
        adMsg.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartCmd = false;
                adMsg.dismiss();
            }
        });
    }

    /**
     * Same dialog shape for the call button. Neither button touches isStartCmd.
     */
    private void showNotifyCallDialog( ) {
        if (null == mainActivity) {
            return;
        }
        final BaseDialog adMsg = new BaseDialog(mainActivity);
        adMsg.setTitle("提示");
        adMsg.setMessage("京选智能伴侣将通过调用手机电话功能给手表拨打电话，确定拨打吗？");
        adMsg.setPositiveButton("拨打", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToWatch(BearApplication.simCode);
                adMsg.dismiss();
            }
        });
        adMsg.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adMsg.dismiss();
            }
        });
    }

    /**
     * Any exception from TelUtils is swallowed, so a failed call shows nothing to the user.
     */
    private void callToWatch(String simCode) {
        if (null == mainActivity) {
            return;
        }
        try {
            TelUtils.callToWatch(mainActivity, simCode);
        } catch (Exception e) {
        }
    }

    /**
     * Only SMS results tagged with this fragment's TAG and not delivery receipts are handled. The
     * pending SMS command is looked up by the "token" extra and told whether sending succeeded; an
     * unknown token is ignored. bdl and action must be non-null.
     */
    public void sendSmsResult(boolean success, String action, Bundle bdl) {
        String tag = bdl.getString("tag");
        if (!TAG.equals(tag)) {
            return;
        }
        if (action.equals("action_msm_delivered")) {//短信回执不处理.
            return;
        }
        LogUtils.e(TAG, "sms send recive report    sendSuccess=" + success);
        String msgId = bdl.getString("token");
        CmdWatchedFirstSms item = (CmdWatchedFirstSms) CmdWatcherFirstSms.Instance().getItem(msgId);
        if (item == null) {
            return;
        }
        if (success) {
            item.susccessSmsRecive();
        } else {
            item.failSmsRecive();
        }
    }

    /**
     * Unlike stopRecord, this also releases the media player through AudioUtils.
     */
    public void stopPlayRecord() {
        if (isPlaying) {
            recordAnimDra.stop();
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.newIntance().MediaplayerRelease();
            isPlaying = false;
        }
    }

    public void setmInitLocBean(LocBean mInitLocBean) {
        this.mInitLocBean = mInitLocBean;
    }

    /**
     * Static, so other classes can check for a running command without the instance; the flag is
     * shared by all instances.
     */
    public static boolean isStartCmd() {
        return isStartCmd;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    /**
     * Called by AMap once my-location is enabled. The client is created only once (deactivate sets
     * it back to null) and reports in high-accuracy mode every 60000 ms, that is once a minute, to
     * onLocationChanged.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        if (null == mainActivity) {
            return;
        }
        mListener = listener;
        if (mlocationClient == null) {
            setMyLoc();
            mlocationClient = new AMapLocationClient(mainActivity);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(1000 * 60);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 每隔固定时间发起一次定位请求
            mlocationClient.startLocation();
        }
    }

    /**
     * The client is stopped and destroyed, and then set to null, so the next activate builds a new
     * one.
     */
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
     * The fix is kept even when it failed, and exactly (0, 0) is ignored. Only error code 0,
     * meaning success, reaches the map's listener, which draws the blue dot.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        currALocation = aMapLocation;
        if (null == mainActivity) {
            return;
        }
        double sLat = currALocation.getLatitude();
        double sLon = currALocation.getLongitude();
        double cLat = sLat;
        double cLon = sLon;
        if (cLat == 0 && cLon == 0) {
            return;
        }
        if (mListener != null && currALocation != null) {
            if (currALocation != null && currALocation.getErrorCode() == 0) {
                mListener.onLocationChanged(currALocation);// 显示系统小蓝点
            }
        }
    }

    /**
     * 为了使小蓝点不一直显示在地图中心，以myLocation为例，需要在您的AMap对象中配置一个自定义的MyLocationStyle对象
     */
    private MyLocationStyle mMyLoc = null;

    /**
     * One style object is built and reused. Colours with alpha 00 make the accuracy ring
     * invisible, so only the custom icon shows. aMap must already be set.
     */
    private void setMyLoc() {
        if (mMyLoc == null) {
            mMyLoc = new MyLocationStyle();
            //设置之后的变化是，图标动态变换了，不再是蓝色小圆点
            //小蓝点的图标
            mMyLoc.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_loacation));
            //精度圈的填充颜色
            mMyLoc.radiusFillColor(Color.parseColor("#00ffffff"));
            //精度圈的边框颜色
            mMyLoc.strokeColor(Color.parseColor("#00ffffff"));
        }
        aMap.setMyLocationStyle(mMyLoc);
    }

    /**
     * mListener is non-null only between activate and deactivate, so this stops the client only
     * when it is running.
     */
    public void stopLocation() {
        if (mListener != null) {
            deactivate();
        }
    }

    /**
     * The null check lets MainActivity call this before the view exists; with either state the
     * banner ends up hidden.
     */
    public void setInternetConnectState(boolean state) {
        if (viewUnconnect == null) {
            return;
        }
        if (state) {
            viewUnconnect.setVisibility(View.GONE);
        } else {
            viewUnconnect.setVisibility(View.GONE);
        }
    }

    /**
     * These view ids also serve as the command type passed to CmdWatchedFirst and
     * CmdWatchedFirstSms and compared in showNotifyDialog.
     */
    private final int viewOnce = R.id.view_once;
    private final int viewMore = R.id.view_more;
    private final int viewLinsten = R.id.view_linsten;

    /**
     * "-2" shows a network toast and then falls through to the "-1" handling; "0" always goes to a
     * dialog, "1" straight to the network command, and any other string does nothing. state must
     * be non-null, since a String switch on null throws.
     */
    @Override
    public void getState(Integer view, String state) {
        // 0 关闭长连接 1开启长连接
        switch (state) {
            case "-2":
                ToastUtil.show(getActivity(), R.string.netError_check);
                // fall through
            case "-1":
                noTcpStateProcess(view);
                break;
            case "0":
                noTcpLonc(view);
                break;
            case "1":
                hasTcpLonc(view);
                break;
        }
    }

    /**
     * A null mainActivity only unlocks and stops the animations. Locate and listen start
     * CmdWatchedFirst with 60 and animate at once. The report button first opens the picker and
     * saves its id in viewId for the picker callback, which animates and starts the command with
     * the chosen length.
     */
    private void hasTcpLonc(Integer v) {
        if (null == mainActivity) {
            try {
                hide();
                isStartCmd = false;
            } catch (Exception e) {
                e.printStackTrace();
                isStartCmd = false;
            }
            return;
        }
        if (v == viewOnce) {
            new CmdWatchedFirst(v, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch, 60).start();
            show(once);
        }
        if (v == viewMore) {
            showCustomOptionPicker();
            viewId = v;
        }

        if (v == viewLinsten) {
            new CmdWatchedFirst(v, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch, 60).start();
            show(listen);
        }
    }

    /**
     * Private dialog-type values for showNotifyDialog; they only need to differ from each other.
     */
    private static final int TYPE_CALL_PHONE = 1111;
    private static final int TYPE_SEND_SMS = 2222;
    private ImageButton callButton;
    private TextView tv_cmdmode_tips;
    private View rl_cndmode_tips;
    /**
     * Static and overwritten by every addMarker call, including with null.
     */
    private static LocBean bean;
    private GpsCorrect gpsChange;
    /**
     * One flag for every instance: set by show and cleared by results, failures, cancels, device
     * picks and onDestroy. While it is set, onClick ignores the buttons.
     */
    public static boolean isStartCmd;
    /**
     * Insertion-ordered so reflashREC can take the latest marker. It is written from the UI thread
     * and from GeoTask.
     */
    private Map<Marker, LocBean> mapMakerInfos = new LinkedHashMap<>();
    /**
     * Marker whose bean is in the info strip; GeoTask refreshes the strip only for this marker.
     */
    private Marker marker_show = null;

    private LinearLayout viewUnconnect;

    /**
     * Listen on a device matched by PidJudgeUtils.isAnHuiTel goes to the call dialog. Otherwise
     * the profile's cmd decides, with 1 used when there is no profile: 0 asks to send an SMS, and
     * any other value uses the network command.
     */
    private void noTcpStateProcess(Integer v) {
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId) && v == R.id.view_linsten) {
            showNotifyDialog(TYPE_CALL_PHONE, v);
            return;
        }
        ProfileBean profile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        int cmd = 1;
        if (profile != null) {
            cmd = profile.getCmd();
        }
        if (cmd == 0) {
            showNotifyDialog(TYPE_SEND_SMS, v);
        } else {
            if (null == mainActivity) {
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                return;
            }
            hasTcpLonc(v);
        }
    }

    /**
     * Without a long connection every command needs confirmation: listen on a device matched by
     * PidJudgeUtils.isAnHuiTel becomes a call, everything else an SMS.
     */
    private void noTcpLonc(Integer v) {
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId) && v == R.id.view_linsten) {
            showNotifyDialog(TYPE_CALL_PHONE, v);
        } else {
            showNotifyDialog(TYPE_SEND_SMS, v);
        }
    }

    /**
     * Puts a circled copy of the front image onto a mutable ARGB_8888 copy of the back image;
     * returns null when either input is null or recycled. Example: back 120x150 and the 100x100
     * circle: source rect (-5,-5)-(105,120) is scaled into (0,0)-(120,150).
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap
            frontBitmap) {
        Bitmap bitmap = null;
        if (null != backBitmap && !backBitmap.isRecycled() && frontBitmap != null && !frontBitmap.isRecycled()) {
            int cirBit = 5;
            frontBitmap = createCircleBitmap(frontBitmap);
            bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
            Rect rect2 = new Rect(-cirBit, -cirBit, frontBitmap.getWidth() + cirBit, backBitmap.getWidth());
            canvas.drawBitmap(frontBitmap, rect2, rect, null);
            return bitmap;
        }
        Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
        return bitmap;
    }

    /**
     * Builds a canvas as wide as the front image and half the back image's height taller. The back
     * image is centred on the front's bottom edge and drawn first, and the front is drawn over it.
     * Example: front 120x150 with a 40x40 dot gives a 120x170 canvas with the dot at
     * (40,130)-(80,170).
     */
    public static Bitmap mergeBitmapCircle(Bitmap backBitmap, Bitmap
            frontBitmap) {
        Bitmap bitmap = null;
        if (null != backBitmap && !backBitmap.isRecycled() && frontBitmap != null && !frontBitmap.isRecycled()) {
            int width = frontBitmap.getWidth();
            int height = frontBitmap.getHeight() + backBitmap.getHeight() / 2;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Rect rect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
            Rect rect2 = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());

            Rect rect3 = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
            Rect rect4 = new Rect(frontBitmap.getWidth() / 2 - backBitmap.getHeight() / 2, frontBitmap.getHeight() - backBitmap.getHeight() / 2,
                    backBitmap.getWidth() / 2 + frontBitmap.getWidth() / 2, backBitmap.getHeight() / 2 + frontBitmap.getHeight());
            canvas.drawBitmap(backBitmap, rect3, rect4, null);
            canvas.drawBitmap(frontBitmap, rect2, rect, null);
            return bitmap;
        }
        Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
        return bitmap;
    }

    /**
     * Scales to 100x100 regardless of aspect, draws a filled circle of radius 50 and keeps only
     * the image pixels inside it through SRC_IN. The input must be non-null and unrecycled;
     * mergeBitmap checks this first.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int width = 100;
        int height = 100;
        Bitmap zoomImage = getZoomImage(bitmap, width, height);
        Bitmap rectBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rectBitmap);
        canvas.drawCircle(50f, 50f, 50f, paint);//绘制圆
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//SRC_IN代表合并区域的交集
        canvas.drawBitmap(zoomImage, 0, 0, paint);
        return rectBitmap;
    }

    /**
     * Scales width and height by independent factors, so aspect is not kept: 200x100 to 100x100
     * uses 0.5 and 1.0. Returns null for a null or recycled bitmap or a non-positive target size.
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double w, double h) {
        if (null == bitmap) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        if (w <= 0 || h <= 0) {
            return null;
        }

        double newWidth = w;
        double newHeight = h;
        // 原始bitmap宽高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Builds a new picker unless one is showing. Taps outside do not close it, so only the finish
     * button (which reports the selection) or the cancel arrow (which unlocks commands) can.
     */
    private void showCustomOptionPicker() {

        if (pvCustomOptions != null && pvCustomOptions.isShowing()) {
            return;
        }

        pvCustomOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes cardItem; its len sets the length passed to the report command
                // started with the id saved in viewId.
                String tx = cardItem.get(options1).getPickerViewText();
                show(more);
                new CmdWatchedFirst(viewId, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch, cardItem.get(options1).getLen()).start();
            }
        })

                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        final ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        ivCancel.setImageDrawable(svg2bitmap(mActivity, R.drawable.ic_keyboard_arrow_down_black_24dp));
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isStartCmd = false;
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .setOutSideCancelable(false)
                .isDialog(true) //是否显示为对话框样式
                .build();
        pvCustomOptions.setPicker(cardItem);
        pvCustomOptions.show();
    }

    private Integer viewId;

    /**
     * Ten options, i = 1 to 10, with lengths i * 60: 60, 120, up to 600.
     */
    private void getLocationDate() {
        for (int i = 1; i <= 10; i++) {
            cardItem.add(new LocationBean(i, i * 60));
        }
    }

    /**
     * Result code 21 from any screen returns to the device list, closes the popup, reloads the
     * devices and shows the tab bar again. Any other result redraws lastLocBean, which does
     * nothing when no marker has been drawn yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 21) {
            if (rl_kidslist != null && fl_location != null) {
                showList();
                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                if (mainActivity != null) {
                    mainActivity.checkDevList(false);
                    mainActivity.view_tab_bar.setVisibility(View.VISIBLE);
                    mainActivity.base.textLeft.setVisibility(View.GONE);
                }
            }
        } else {
            addMarker(lastLocBean);
        }
    }

}
