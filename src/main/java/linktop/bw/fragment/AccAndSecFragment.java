/*
 * Runs the account settings page inside MoreSetActivity. It first loads the user record from the
 * local database, keyed by the stored account string, and shows it in a recycler list with the
 * cached head image. It then asks the server for account info, stores the name and head-image file
 * reference, and starts a download of that image through mHandler. The name and head image can be
 * edited in memory, with the head-image picker gated by a permission check. saveAccountInfo
 * uploads a new image first when there is one, then the account document, and only then writes the
 * database and tells the host activity. Signing out unbinds push when it is bound, then clears
 * session state and returns to the login screen.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.API.CSSApi;
import com.zendatro.jdkids.R;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSFogortActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.adapters.AccAndSecRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.UserInfoManager;
import utils.interfaces.OnResultListener;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.PushManage;
import utils.nets.UpLoadFileTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;
import utils.viewholders.BaseViewHolder;

public class AccAndSecFragment extends BaseFragment implements View.OnClickListener, BaseViewHolder.RecyclerItemClickListener, UpLoadFileTask.OnUploadFileListner {

    public AccAndSecFragment() {
        changeInfo = false;
    }

    private UserInfo userInfo = new UserInfo();
    /**
     * Set in onAttach only when the host is a MoreSetActivity. Almost every method uses it as the
     * context, so it stays null under any other host.
     */
    private MoreSetActivity moreSetActivity;
    private HeadImagePopWin headImagePopWin;
    private EditText edText;
    private Bitmap headIconBitmap = null;
    /**
     * True after a new head image is picked in onActivityResult and false after an image arrives
     * in message 6. The host reads and resets it through getChangeInfo and setChangeInfo.
     */
    private boolean changeInfo = false;
    private View viewAnchor;
    private AccAndSecRecyclerAdapter mAdapter;
    private String[] listArrays;
    private ProgressDialog progressDialog;//上传对话框

    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MoreSetActivity) {
            moreSetActivity = (MoreSetActivity) activity;
        }
    }

   /**
    * Passed as the first parameter to both the head-image download and the upload.
    */
   private static final String UPLOAD_IMG_DEVID = "c2000085";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before initView because the adapter data and the dialog titles index into this
        // array.
        listArrays = getResources().getStringArray(R.array.acc_and_sec);

        View view = inflater.inflate(R.layout.fragment_acc_and_sec, container, false);
        // initView must run first because initData fills mAdapter, which initView creates.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        viewAnchor = view.findViewById(R.id.view_anchor);
        view.findViewById(R.id.btn_signout).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(moreSetActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new AccAndSecRecyclerAdapter(this);
        mAdapter.setOnItemClickListerner(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        userInfo = getUserInfo();
        String number = userInfo.getPhone();
        // The cached head image is looked up by phone number, the same name that saveBitmap writes
        // under.
        headIconBitmap = BitmapUtil.getBitmapFromSdCard(number);
        String[] strings = userInfo.getStringArray();
        mAdapter.setData(true, listArrays, strings);
        if(headIconBitmap!=null)
            mAdapter.setHeadImageBitmap(headIconBitmap);
        CssDocumentObject documentObject = CssDocumentObject.newInstance();
        // An 11-slot request: phone, name and head-image file, with every other slot null.
        // CssDocumentObject encodes it as the request body.
        String[] param = {number, userInfo.getName(), userInfo.getHeadImgFile(), null, null, null, null, null, null,
                null, null};
        byte[] load = documentObject.getBytearray(true, param);
        new AccountInfoTask(false, true, number, load, moreSetActivity, null, userInfo, new onGetInfoWithCssResultListenner() {
            @Override
            public void downResult(Context context, byte[] result, UserInfo userInfo) {
                // A null response leaves the locally loaded data as it is.
                if (result == null) return;
                try {
                    String accresp = new String(result);
                    JSONObject jsonObj = new JSONObject(accresp);
                    LogUtils.wtf("jsonObj", "" + jsonObj);
                    String accname = jsonObj.optString("accName");
                    // Gender and email are read, but only the name and img_r are stored on
                    // userInfo.
                    String opstr = jsonObj.optString("gender");
                    String opstr2 = jsonObj.optString("email");
                    String r3 = jsonObj.optString("img_r");
                    userInfo.setName(accname);
                    userInfo.setHeadImgFile(r3);
                    LogUtils.e("downResult","downResult:"+userInfo.toString());
                    // The database is written before the list is refreshed and before the image
                    // download starts.
                    setUserInfo();
                    mAdapter.setData(true, listArrays, userInfo.getStringArray());
                    String fileName = userInfo.getHeadImgFile();
                    // The runnable gets mHandler, whose case 60 reloads the saved file by phone
                    // number.
                    DownloadFileRunnable download = new DownloadFileRunnable(moreSetActivity, mHandler);
                    download.setParams(UPLOAD_IMG_DEVID, userInfo.getPhone(), fileName, "0", FileEnum.PRIVATEFILE);
                    download.setPrifixPath(Config.getAppFilePath(Config.imagePath));
                    EventHandlingPoolUtils.newInstance().execute(download);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void upResult(boolean result) {

            }
        }).execute();
    }

    /**
     * postion indexes listArrays for the title, and only position 0 changes userInfo, which sets
     * the name. Edits stay in memory until saveAccountInfo.
     */
    private void showChangeInfoDialog(final int postion, String text) {
        final BaseDialog baseDialog = new BaseDialog(moreSetActivity);
        baseDialog.setTitle(listArrays[postion]);
        baseDialog.setCustomView(initView(postion, text));
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edText.getText().toString();
                // Empty input shows a toast and keeps the dialog open.
                if (edText.getText().length() == 0) {
                    ToastUtil.show(moreSetActivity, BearApplication.getInstance().getString(R.string.empty));
                    return;
                }
                if (postion == 0)
                    userInfo.setName(text);

                KeyBoardUtils.hideKeybord(moreSetActivity);

                mAdapter.setData(false, listArrays, userInfo.getStringArray());
                mAdapter.notifyDataSetChanged();
                baseDialog.dismiss();
            }
        });
    }

    /**
     * Position 2 gets an email hint and email input type. Every other position gets the nickname
     * hint and a 16-character limit. The box is kept in edText so the positive button can read it.
     */
    private View initView(int postion, String text) {
        View view = LayoutInflater.from(moreSetActivity).inflate(R.layout.layout_edittext, null);
        edText = (EditText) view.findViewById(R.id.editText1);
        if (text != null)
            edText.setText(text);
        if (postion == 2) {
            edText.setHint(R.string.input_em);
            edText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            edText.setHint(R.string.input_nickName);
            CheckUtil.insertLimit(edText, 16);
        }
        return view;
    }

    /**
     * 获取用户信息
     * @return userInfo
     */
    private UserInfo getUserInfo() {
        // The account string saved under "_userI" is the database key. The phone number is
        // extracted from it with MiscUtil.getNumber.
        String user_acc = SPUtils.getAccountString(moreSetActivity, "_userI");
        UserInfo mInfo = new UserInfoManager.Builder(moreSetActivity).build().queryUserInfo(user_acc);
        // When no record exists an empty one is used, so callers never get null.
        if (mInfo == null)
            mInfo = new UserInfo();
        mInfo.setPhone(MiscUtil.getNumber(user_acc));
        return mInfo;
    }

    /**
     * 保存用户信息到数据库
     */
    private void setUserInfo() {
        MoreSetActivity act;
        // Does nothing when not attached to a MoreSetActivity.
        if ((act = moreSetActivity) == null) return;
        String user_acc = SPUtils.getAccountString(act, "_userI");
        // The existence check chooses between update and insert, so each account key keeps a
        // single row.
        boolean _stat = new UserInfoManager.Builder(moreSetActivity).build().isUserInfoExist(user_acc);
        UserInfoManager infoManager = new UserInfoManager.Builder(moreSetActivity).build().setUserInfo(userInfo);
        if (_stat) {
            infoManager.update(user_acc);
        } else {
            infoManager.insert(user_acc);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Changing the head image here and through list position 0 both start with the permission
        // check.
        if (id == R.id.img_head) {
            checkPermissions(BearApplication.NEEDED_PERMISSIONS);
        }
        if (id == R.id.btn_signout) {
            signout();
        }
    }

    private synchronized void signout() {
        if(moreSetActivity!= null){
            // When push is bound, exit runs only after the unbind returns 200. A result of -1
            // shows a network toast, and any other code shows a failure toast; in both cases the
            // user stays signed in.
            if (SPUtils.getBindPushBoolean(moreSetActivity)) {
                new PushManage().executeUnBindPush(moreSetActivity, new OnResultListener() {
                    @Override
                    public void onResult(int resultNumber, String result) {
                        switch (resultNumber) {
                            case 200:
                                exit();
                                break;
                            case -1:
                                ToastUtil.show(moreSetActivity, R.string.check_net);
                                break;
                            default:
                                ToastUtil.show(moreSetActivity, R.string.signout_fail);
                                break;
                        }
                    }
                });
            } else {
                exit();
            }
        }
    }

    /**
     * Clears the API cache, the HTTP client's API object, the push flag, the new-login flag, the
     * device list and deviceId. It then opens the login screen and finishes the host and all
     * tracked activities.
     */
    private void exit() {
        CSSApi.clearCache(moreSetActivity);
        HttpUtils.newInstance(moreSetActivity).nullCssApi();
        SPUtils.setBindPushBoolean(moreSetActivity, false);
        SPUtils.put(moreSetActivity, "isNewLogin",false);
        SPUtils.useropenTips(moreSetActivity);
        DevListUtil.getInstance().clear();
        Intent intent = new Intent(moreSetActivity, SMSLoginActivity.class);
        startActivity(intent);
        BearApplication.deviceId=""; //更新为空
        moreSetActivity.finish();
        BearApplication.getInstance().finishActivities();
    }

    /**
     * 更换头像
     */
    private void changeHeadImg() {
        // Kept in a field because onActivityResult hands the picked image back to this popup.
        headImagePopWin = new HeadImagePopWin(moreSetActivity);
        headImagePopWin.setShowLocation(mAdapter.getHeadImg());
        headImagePopWin.setLayout();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 60 with arg1 == 1 reloads the head image from storage by phone number;
                // any other arg1 is ignored.
                case 60:
                    if (msg.arg1 == 1) {
                        String fileName = userInfo.getPhone();
                        headIconBitmap = BitmapUtil.getBitmapFromSdCard(fileName);
                        if (headIconBitmap != null) {
                            mAdapter.setHeadImageBitmap(headIconBitmap);
                        }
                    }

                    break;
                // Message 6 carries a bitmap under the key "image". It becomes the head image, is
                // shown, and is saved under the phone number.
                case 6:
                    Bundle data = msg.getData();
                    final Bitmap bitmap = data.getParcelable("image");
                    if (bitmap != null) {
                        headIconBitmap = bitmap;
                        LogUtils.wtf("handleMessage -headIconBitmap", "" + headIconBitmap);
                        // The received bitmap is recycled 300 ms later only if it is no longer the
                        // head bitmap in use.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checking the current head bitmap stops the recycle when the same
                                // bitmap is still in use after 300 ms.
                                if (!bitmap.isRecycled() && bitmap != headIconBitmap)
                                    bitmap.recycle();
                            }

                        }, 300);
                        mAdapter.setHeadImageBitmap(headIconBitmap);
                        BitmapUtil.saveBitmap(headIconBitmap, userInfo.getPhone());
                        changeInfo = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("AccAndSecFragment", "onActivityResult:" + resultCode);
        // -1 is Activity.RESULT_OK, so a cancelled pick changes nothing.
        if (resultCode == -1) {
            headImagePopWin.setShowView(mAdapter.getHeadImg());
            headImagePopWin.onImageResult(requestCode, data);
            Bitmap bitmap = headImagePopWin.getBitmap();
            // Takes the popup's bitmap even when it is null; a null head image makes
            // saveAccountInfo skip the image upload.
            headIconBitmap = bitmap;
            if (headIconBitmap != null) {
                mAdapter.setHeadImageBitmap(headIconBitmap);//更换用户信息的头像显示
                changeInfo = true;
            }
        }
    }

    @Override
    public void onItemClick(View v, int postion) {
        changeInfo(postion, v);
    }


    /**
     * List position 0 is the head image. Position 1 opens the dialog for listArrays index 0, the
     * name. Position 3 opens password reset. Other positions do nothing.
     */
    private void changeInfo(int postion, View view) {
        switch (postion) {
            case 0:
				checkPermissions(BearApplication.NEEDED_PERMISSIONS);
                break;
            case 1:
                showChangeInfoDialog(postion - 1, null);
                break;
            case 3://修改密码
                Intent intent = new Intent(moreSetActivity, SMSFogortActivity.class);
                String part = SPUtils.getAccountString(moreSetActivity, "_userI");
                // The phone number is the second "_"-separated part of the account string; for
                // example, "a_123" gives "123". An empty part opens nothing.
                String number = part.split("_")[1];
                if (!number.equals("")) {
                    intent.putExtra("number", number);//传递手机号码
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headIconBitmap != null) {
            headIconBitmap.recycle();
            headIconBitmap = null;
        }
    }

    /**
     * 保存用户信息
     */
    public void saveAccountInfo() {
        // Any earlier dialog is cancelled first. The new one cannot be cancelled, so it stays up
        // until the upload callbacks close it.
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(moreSetActivity);
        progressDialog.setMessage(moreSetActivity.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Saving has two steps: with a head image, the image upload runs first and getUploadResult
        // continues; without one, the account info is sent directly.
        if (headIconBitmap != null) {
            String accno = userInfo.getPhone();
            UpLoadFileTask upLoadFileTask = new UpLoadFileTask(moreSetActivity, 1);
            upLoadFileTask.setBitmap(headIconBitmap);
            upLoadFileTask.setParams(UPLOAD_IMG_DEVID, accno, "img", FileEnum.PRIVATEFILE, "0");
            upLoadFileTask.setOnUploadFileListner(this);
            upLoadFileTask.execute();
        } else {
            uplaodAccounInfo();
        }


    }

    @Override
    public void getUploadResult(int code, String result, String fileName,
                                String headImgFile) {
        // Only code 200 stores the server's file name and goes on to the account upload. Any other
        // code closes the dialog, and the account info is not sent.
        if (code == 200) {
            userInfo.setHeadImgFile(headImgFile);
            uplaodAccounInfo();
        } else {
            if (progressDialog != null)
                progressDialog.cancel();
            ToastUtil.show(moreSetActivity, "数据上传失败");
        }

    }

    private void uplaodAccounInfo() {
        final String number = userInfo.getPhone();
        if (headIconBitmap != null) {
            BitmapUtil.saveBitmap(headIconBitmap, number);
        }
        String strUserInfo = SPUtils.getAccountString(moreSetActivity, "_userI");

        // The full account string sits in slot 0 and the head-image file in slot 4, a different
        // layout from the request in initData.
        String[] param ={strUserInfo, userInfo.getName(), null, null, userInfo.getHeadImgFile(), null, null, null, null, null, null};
        byte[] load = CssDocumentObject.newInstance().getBytearray(true,param);
        new AccountInfoTask(true, true, number, load, moreSetActivity, BearApplication.deviceId, userInfo, new onGetInfoWithCssResultListenner() {
            @Override
            public void downResult(Context context, byte[] result, UserInfo userInfo) {

            }

            @Override
            public void upResult(boolean result) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();
                // On success the database is written and the host finishes and updates the main
                // screen. On failure a toast is shown and the page stays open.
                if (result) {
                    setUserInfo();
                    moreSetActivity.finishAndUpdateMainAct();
                } else {
                    ToastUtil.show(moreSetActivity, "上传失败");
                }
            }
        }).execute();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void setChangeInfo(boolean changeInfo) {
        this.changeInfo = changeInfo;
    }

    public boolean getChangeInfo() {
        return changeInfo;
    }

    //权限申请
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        // An empty list means every permission is granted, so the head-image change starts at
        // once.
        if (null != needRequestPermissionList
                && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(getActivity(),
                    needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                    PERMISSION_REQUEST_CODE);
        } else {
            onAllPermissionsGranted();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is also listed when a rationale should be shown, even if it is already
            // granted.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 检测是否说有的权限都已经授权
     */
    protected boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only responses with request code 0, the code used in checkPermissions, are handled.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
            } else {
                onAllPermissionsGranted();
            }
        }
    }

    /**
     * The only action after the permission check is the head-image popup.
     */
    protected void onAllPermissionsGranted() {
        changeHeadImg();
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_msg);

        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // The dialog cannot be cancelled, so the user must choose cancel or settings.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page in the system settings.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

}
