/*
 * Shows the three location modes for a device and lets the user switch between them. onCreate
 * reads the device id, asks BearApplication whether that device is bound, wires the three rows and
 * then calls initData. initData fetches the current mode on a worker thread and marks one check
 * icon through setMode and onCheck. A row click is refused with a toast unless the device is
 * bound; otherwise it sends that mode's request on a new thread and marks the row when the status
 * is 200. Both paths share the one dialog in mProgressDialog, and icon and toast updates are
 * posted with runOnUiThread.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendatro.API.CSSResult;
import com.zendatro.jdkids.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.nets.HttpUtils;

/**
 * @Description 定位模式设置
 */

public class LocationModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 省电模式
     */
    private static final int MODE_SAVE = 1;
    /**
     * 普通模式
     */
    private static final int MODE_COM = 2;
    /**
     * Third mode, shown by iv_check_per; initData maps a reported interval c of 300 to it.
     */
    private static final int MODE_PER = 3;
    /**
     * The rl_* rows are the click targets, and the iv_check_* icons show which mode is selected;
     * onCheck keeps exactly one icon in the selected state.
     */
    private View rl_save, rl_com, rl_per;
    private ImageView iv_check_per, iv_check_save, iv_check_common;
    private String mDevId;
    /**
     * Computed once in onCreate; when false, onClick rejects every row tap before any request is
     * sent.
     */
    private boolean mBindDev;
    /**
     * Same object as this; it gives the anonymous Runnables a Context for HttpUtils, the dialog
     * and toasts.
     */
    private LocationModeActivity mActivity;

    /**
     * Created lazily and reused for both the loading and the saving message, so this screen never
     * shows two progress dialogs at once.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_location_mode);
        mActivity = this;
        // The devId extra is passed unchanged to isBindDev and to every HttpUtils request on this
        // screen.
        mDevId = getIntent().getStringExtra("devId");
        mBindDev = BearApplication.getInstance().isBindDev(mDevId);
        rl_save = findViewById(R.id.rl_save);
        rl_com = findViewById(R.id.rl_com);
        rl_per = findViewById(R.id.rl_per);

        iv_check_per = (ImageView) findViewById(R.id.iv_check_per);
        iv_check_save = (ImageView) findViewById(R.id.iv_check_save);
        iv_check_common = (ImageView) findViewById(R.id.iv_check_common);

        rl_com.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        rl_per.setOnClickListener(this);

        initTitleBar();
        initData();
    }


    private void initTitleBar() {
        // The listener given here calls finish, which closes the screen.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setToolbar(0,0,getString(R.string.mode_location),null);

    }

    /**
     * Fetches the current mode and marks it. A non-200 status shows get_data_fail and marks
     * nothing. An empty or "{}" body, a body that fails to parse, a missing integer state or a
     * nonzero state all fall back to the common mode.
     */
    private void initData() {

        // Type 1 selects the loading message.
        showProgressDialog(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CSSResult<Integer, String> mResult = HttpUtils.newInstance(mActivity).locMode(mDevId);
                int status = mResult.getStatus();
                if (status == 200) {
                    String resp = mResult.getResp();
                    if (!TextUtils.isEmpty(resp) && !("{}").equals(resp)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(resp);
                            final int state = jsonObject.getInt("state");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With state 0 the mode comes from p and c. Only p 0 with c
                                    // 1800, 600 or 300 marks save, common or performance. For
                                    // example, p 0 and c 600 give MODE_COM, while p 1 or c 900
                                    // leave every icon as it was.
                                    if (state != 0) {
                                        setMode(MODE_COM);
                                    } else {
                                        try {
                                            int p = jsonObject.getInt("p");
                                            int c = jsonObject.getInt("c");
                                            // The value of g is not used. If g is missing or is
                                            // not an integer, the JSONException is caught below
                                            // and no mode is marked.
                                            jsonObject.getInt("g");
                                            if (p==0){
                                                if (c==1800){
                                                    setMode(MODE_SAVE);
                                                }else if (c==600){
                                                    setMode(MODE_COM);
                                                }else if (c==300){
                                                    setMode(MODE_PER);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Reached when the body or its state field fails to parse, before
                            // anything is posted to the UI; the screen then falls back to the
                            // common mode.
                            e.printStackTrace();
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setMode(MODE_COM);
                                    }
                                });
                            }

                        }
                    } else {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setMode(MODE_COM);
                                }
                            });
                        }

                    }
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mActivity, R.string.get_data_fail);
                            }
                        });
                    }

                }

                // Runs after whichever branch has queued its UI update, so the loading dialog
                // closes whatever the outcome of the request.
                dismissDialog();

            }
        }).start();

    }

    /**
     * Maps a MODE_* constant to the matching check icon id for onCheck; any other value changes
     * nothing.
     */
    private void setMode(int type) {
        switch (type) {
            case MODE_SAVE:
                onCheck(R.id.iv_check_save);
                break;
            case MODE_COM:
                onCheck(R.id.iv_check_common);
                break;
            case MODE_PER:
                onCheck(R.id.iv_check_per);
                break;
        }

    }

    /**
     * Type 0 shows the saving message and any other value the loading message. If the dialog is
     * already showing it is left as it is, message included, so a click during the initial load
     * keeps the loading text.
     */
    private void showProgressDialog(int type) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mActivity);
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (type == 0) {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.saving));
        } else {
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        // Checked before the dialog is shown, so an unbound device gets only the unable_modify
        // toast and no request is sent.
        if (!mBindDev) {
            Toast.makeText(mActivity, BearApplication.getInstance().getString(R.string.unable_modify), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the switch for any click that passes the bound check; the worker thread
        // started for the row dismisses it.
        showProgressDialog(0);
        switch (v.getId()) {
            case R.id.rl_com:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request runs on this worker thread, and its status is read only
                        // after the pause below.
                        CSSResult<Integer, String> mResult = HttpUtils.newInstance(mActivity).locCommonMode(mDevId);
                        try {
                            // Keeps the saving dialog up 800 ms longer after the request returns
                            // before the result is applied; all three rows use the same pause.
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int status = mResult.getStatus();
                        // Only status 200 moves the check mark. Any other status shows save_fail
                        // and leaves the previous selection marked.
                        if (status == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCheck(R.id.iv_check_common);
                                }
                            });
                        } else {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(mActivity, R.string.save_fail);
                                    }
                                });
                            }

                        }
                        dismissDialog();
                    }
                }).start();

                break;
            case R.id.rl_per:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same flow as the common row, with the performance request; success marks
                        // iv_check_per.
                        CSSResult<Integer, String> mResult = HttpUtils.newInstance(mActivity).locPerformanceMode(mDevId);

                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int status = mResult.getStatus();
                        if (status == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCheck(R.id.iv_check_per);
                                }
                            });
                        } else {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(mActivity, R.string.save_fail);
                                    }
                                });
                            }

                        }
                        dismissDialog();

                    }
                }).start();

                break;
            case R.id.rl_save:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same flow with the power-save request; success marks iv_check_save.
                        CSSResult<Integer, String> mResult = HttpUtils.newInstance(mActivity).locPowerSaveMode(mDevId);
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int status = mResult.getStatus();
                        if (status == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCheck(R.id.iv_check_save);
                                }
                            });
                        } else {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(mActivity, R.string.save_fail);
                                    }
                                });
                            }

                        }
                        dismissDialog();
                    }
                }).start();

                break;

        }
    }

    /**
     * Sets the selected drawable on the icon whose id is given and the unselected drawable on the
     * other two, so exactly one icon shows as chosen. An unknown id changes nothing.
     */
    private void onCheck(int checkId) {
        switch (checkId) {
            case R.id.iv_check_per:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_s);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_ns);
                break;
            case R.id.iv_check_common:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_s);
                break;
            case R.id.iv_check_save:
                iv_check_per.setImageResource(R.drawable.ic_mode_loc_ns);
                iv_check_save.setImageResource(R.drawable.ic_mode_loc_s);
                iv_check_common.setImageResource(R.drawable.ic_mode_loc_ns);
                break;
            default:
                break;
        }
    }
}
