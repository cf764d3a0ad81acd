/*
 * Lets a newly registered user set a nickname for the phone passed in the "phone" extra. Saving
 * checks the name is not empty, packs it with an account address into a CssDocumentObject byte
 * array, and uploads it through AccountInfoTask, opening LoadingActivity on success. Skip and back
 * both lead to a confirmation whose positive choice opens LoadingActivity without uploading
 * anything.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zendatro.jdkids.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;

public class SMSUserNameActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    private String phone;
    private EditText edit_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_name);
        initIntent();
        initUI();
        initToolbar();
    }

    private void initToolbar() {
        setToolbar(0, 0, getString(R.string.Regist), null);
        // The "跳过" action does not leave at once; it goes through the same confirmation as back.
        setToolbar(-1, -11, "跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExistDilog();
            }
        });
    }

    /**
     * The negative button only closes the dialog; the positive one opens LoadingActivity, closes
     * the dialog and finishes this screen.
     */
    protected void showExistDilog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("确定不设置用户昵称么(>_<)？");
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoadingActivity is started here with no extras.
                startActivity(new Intent(SMSUserNameActivity.this, LoadingActivity.class));
                dialog.dismiss();
                SMSUserNameActivity.this.finish();
            }
        });
    }


    /**
     * Back asks the same confirmation as skip; the screen stays until it is answered.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExistDilog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initIntent() {
        phone = getIntent().getStringExtra("phone");
    }

    private void initUI() {
        View Layout = findViewById(R.id.LinearLayout1);
        View view = findViewById(R.id.view);
        edit_name = (EditText) findViewById(R.id.edit_name);
        // Nicknames are limited to 16 characters.
        CheckUtil.insertLimit(edit_name, 16);
        KeyBoardUtils.changeInputViewPosition(Layout, view, null, null, 0);
    }

    /**
     * Validates, shows a non-cancelable wait dialog and starts the upload; the result arrives in
     * upResult.
     */
    public void btn(View v) {
        if (edit_name.getText().length() == 0) {
            ToastUtil.show(this, BearApplication.getInstance().getString(R.string.empty));
            return;
        }
        // Any earlier dialog is cancelled before a new one is created, so repeated taps leave only
        // one on screen.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The first entry of the eleven-slot contents array is this address built from the phone,
        // the second is the typed nickname, and the other nine stay null.
        String name = phone + "@account.example";
        String name1 = edit_name.getText().toString();
        final UserInfo infoTemp = new UserInfo();
        infoTemp.setPhone(phone);
        infoTemp.setName(name1);
        String[] contents = {name, name1, null, null, null, null, null, null, null, null, null};
        final byte[] stringToBytes = CssDocumentObject.newInstance().getBytearray(true, contents);
        AccountInfoTask accountInfoTask = new AccountInfoTask(true, true, phone, stringToBytes, this, null, infoTemp, new onGetInfoWithCssResultListenner() {
            @Override
            public void upResult(boolean suc) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // On success the screen is replaced by LoadingActivity; on failure it stays with a
                // toast so the user can try again.
                if (suc) {
                    startActivity(new Intent(SMSUserNameActivity.this, LoadingActivity.class));
                    SMSUserNameActivity.this.finish();
                } else {
                    ToastUtil.show(SMSUserNameActivity.this, "上传失败,请检查您的网络");
                }
            }

            @Override
            public void downResult(Context mContext, byte[] data, UserInfo userInfo) {

            }
        });
        accountInfoTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
