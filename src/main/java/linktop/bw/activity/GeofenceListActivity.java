/*
 * Shows the current device's geofences in a pull-to-refresh list, loaded from the server with the
 * local database as fallback. The user can tap an entry to edit it, long-press one to delete it,
 * or add a new one. onResume and pull-to-refresh both call getDataFromSrv, whose callback replaces
 * geoDataList and hands it to the adapter. The tap and delete handlers then index into that same
 * list by adapter position. The add button first runs a runtime permission check, and only with
 * every permission granted does onAllPermissionsGranted apply a five-geofence limit and open the
 * map screen.
 */
package linktop.bw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.GeofenceRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.db.Geofence;
import utils.interfaces.OnGetGeoResultListener;
import utils.interfaces.OnResultListener;
import utils.nets.DeleteGeofenceAsync;
import utils.nets.DownloadGeofenceAsync;
import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;

public class GeofenceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Made visible whenever the loaded list is null or empty, and hidden otherwise.
     */
    private TextView imgEmptyHint;
    private GeofenceRecyclerAdapter mAdapter;
    /**
     * Backing list for the adapter and for position lookups on tap and delete. getDataFromSrv
     * swaps the reference, so it is passed to the adapter again after every load, and the new
     * value may be null.
     */
    private ArrayList<GeofenceBean> geoDataList = new ArrayList<GeofenceBean>();
    private ScrollSwipeRefreshLayout refreshLayout;
    /**
     * Set by the download callback and read and cleared by the delayed spinner runnable, so a
     * response arriving within one second keeps the spinner from appearing.
     */
    private boolean isGetResult;
    /**
     * Cleared after a denied permission request and settable through setNeedCheck.
     */
    private boolean isNeedCheck = true;
    /**
     * Lets onRequestPermissionsResult recognise the result of the request made in
     * checkPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_geofence_list);

        initToolBar();
        initView();
    }

    private void initToolBar() {
        setToolbar(-1,
                -11, "default",
                getDefaultClickListener(this));
        setToolbar(0, 0, getString(R.string.geofence), null);
    }

    /**
     * 从SQL中获取围栏数据
     */
    private ArrayList<GeofenceBean> getGeofenceDataFromDB() {
        // Returns the geofences stored locally for BearApplication.deviceId, used only when the
        // server status is not 200.
        return new Geofence.Builder(this).build().queryGeofenceList(BearApplication.deviceId);
    }

    private void initView() {
        refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);
        // A swipe runs the same server load as onResume.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromSrv();
            }
        });

        findViewById(R.id.btn_addgeofence).setOnClickListener(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imgEmptyHint = (TextView) findViewById(R.id.img_empty_hint);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new GeofenceRecyclerAdapter();
        mAdapter.setData(geoDataList);

        mAdapter.setOnItemClickListerner(new BaseViewHolder.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes geoDataList directly, so it must be the same list the adapter
                // was last given.
                GeofenceBean geofenceBean = geoDataList.get(position);
                Intent intent_location = new Intent(GeofenceListActivity.this, GeofenceMapSetActivity.class);
                // Type 2 plus the bean opens the map screen on an existing geofence; the add path
                // sends type 1 with no bean.
                intent_location.putExtra("type_geofence",2);
                intent_location.putExtra("geofence_bean", geofenceBean);
                startActivity(intent_location);
            }
        });

        mAdapter.setOnItemLongClickListerner(new BaseViewHolder.RecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemVIew, int position) {
                showDelPpw(position, itemVIew);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including on return from the map screen, after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataFromSrv();
            }
        }, 500);
    }

    /**
     * 获取从服务器获取围栏数据
     */
    private void getDataFromSrv() {
        if (null != refreshLayout) {
            // The spinner is shown only if no result has arrived after 1000 ms. If a response
            // comes at 300 ms, isGetResult is true when this runs, so it is reset and no spinner
            // shows. If it comes at 1500 ms, the spinner starts at 1000 ms and the callback stops
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isGetResult) {
                        isGetResult = false;
                        return;
                    }
                    refreshLayout.setRefreshing(true);
                }
            }, 1000);
        }

        DownloadGeofenceAsync geofenceAsync = new DownloadGeofenceAsync(this, new OnGetGeoResultListener() {
            @Override
            public void onResult(int stateCode, ArrayList<GeofenceBean> data) {
                // Stops the spinner whether the delayed runnable or a swipe started it.
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                isGetResult = true;
                // Only status 200 takes the server list; any other code falls back to the database
                // copy.
                if (stateCode == 200) {
                    geoDataList = data;
                } else {
                    geoDataList = getGeofenceDataFromDB();
                }

                // On an empty or null result the adapter is emptied as well and the empty hint
                // shows.
                if (geoDataList == null || geoDataList.size() == 0) {
                    imgEmptyHint.setVisibility(View.VISIBLE);
                    mAdapter.setData(geoDataList);
                    return;
                }

                // The non-empty path also calls notifyDataSetChanged so the rows redraw.
                imgEmptyHint.setVisibility(View.GONE);
                mAdapter.setData(geoDataList);
                mAdapter.notifyDataSetChanged();
            }
        });
        geofenceAsync.execute();
    }

    /**
     * 删除电子围栏弹出框
     */
    private void showDelPpw(final int longClickPos, View v) {
        // longClickPos is captured at long-press time and used later both to read the bean and to
        // remove the row.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.delete_hint);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is looked up only when the user confirms, from the current geoDataList
                // at the captured position.
                deleteGeo(longClickPos, geoDataList.get(longClickPos));
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addgeofence) {
            // Adding always goes through the permission check first; the geofence limit is applied
            // only afterwards.
            checkPermissions(BearApplication.NEEDED_PERMISSIONS);
        }
    }

    /**
     * 请求删除电子围栏
     */
    private void deleteGeo(final int listItemPosition, final GeofenceBean bean) {
        // Status -1 shows the network hint, any other non-200 code is formatted into the del_fail
        // message, and 200 runs deleteGeoSuccess.
        new DeleteGeofenceAsync(this, bean.getGeofenceID(), new OnResultListener() {
            @Override
            public void onResult(int stateCode, String msg) {
                if (stateCode != -1) {
                    if (stateCode != 200) {
                        ToastUtil.show(GeofenceListActivity.this, String.format(
                                getString(R.string.del_fail),
                                stateCode));
                    } else {
                        //删除成功
                        deleteGeoSuccess(listItemPosition, bean.getGeofenceID());
                    }
                } else {
                    ToastUtil.show(GeofenceListActivity.this, R.string.check_net);
                }
            }
        }).execute();
    }

    /**
     * 删除电子围栏成功
     *
     * @param geofenceId,  在服务器返回的ID
     * @param pos,         在列表中点击的位置
     */
    private void deleteGeoSuccess(final int pos, final int geofenceId) {
        ToastUtil.show(GeofenceListActivity.this, R.string.del_suc);
        // Also removes the local row matching this device and geofence id, so a later database
        // fallback no longer lists the deleted entry.
        new Geofence.Builder(this).build().delete("id_device=? and geofenceid=?",
                new String[]{BearApplication.deviceId, String.valueOf(geofenceId)});
        // Removes by list position rather than by id, then redraws the whole list.
        geoDataList.remove(pos);
        mAdapter.notifyDataSetChanged();

        // Toggles the empty hint, since deleting the last entry leaves the list empty.
        if (geoDataList.size() == 0) {
            imgEmptyHint.setVisibility(View.VISIBLE);
        } else {
            imgEmptyHint.setVisibility(View.GONE);
        }
    }

    public void setNeedCheck(boolean needCheck) {
        isNeedCheck = needCheck;
    }

    private void checkPermissions(String... permissions) {
        // The returned list is never null but may be empty; an empty list skips the system dialog
        // and goes straight to onAllPermissionsGranted.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSION_REQUEST_CODE);
        } else {
            onAllPermissionsGranted();
        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is requested again if it is not granted, or if the platform says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Returns false on the first result that is not granted; an empty array returns true.
     */
    protected boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            } else {
                onAllPermissionsGranted();
            }
        }
    }

    protected void onAllPermissionsGranted() {
        // Five or more entries block adding: with 4 entries the add screen opens, with 5 the
        // max_geofence toast shows. A null list also opens the add screen.
        if (geoDataList != null && geoDataList.size() >= 5) {
            ToastUtil.show(this, R.string.max_geofence);
        } else {
            Intent intent = new Intent(this, GeofenceMapSetActivity.class);
            intent.putExtra("type_geofence",1);
            startActivity(intent);
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_msg);

        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        // Opens the system details page for this app's own package, where the user can grant the
        // denied permissions by hand.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
