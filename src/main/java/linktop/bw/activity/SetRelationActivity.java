/*
 * Lets the user choose a relation label for the device identified by devid, either by ticking one
 * of six checkboxes or by typing free text in a dialog. The chosen text is held in tvRelation. The
 * bottom button reads it: when empty it opens the entry dialog, otherwise it sends the text
 * through UpdateRelationAsync. On success, setSuccess stores the relation locally and then either
 * finishes with result 1314 or clears the registered activities and opens MainActivity. canGoBack
 * is set once in initIntent, before the toolbar and views are built, and it decides whether the
 * toolbar shows a back action, whether the back key works and which exit path setSuccess takes.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.OnResultListener;
import utils.nets.UpdateRelationAsync;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class SetRelationActivity extends BaseActivity implements View.OnClickListener {

    // initIntent compares against the literal "back", which equals this value; that is the only
    // value that sets canGoBack.
    public static final String TYPE_BACK = "back";
    // Any typeIntent other than "back", including a missing extra (null), behaves the same as this
    // value and leaves canGoBack false.
    public static final String TYPE_NO_BACK = "noback";

    private CheckBox mCbDad;
    private CheckBox mCbMom;
    private CheckBox mCbGrandfather;
    private CheckBox mCbGrandmother;
    private CheckBox mCbGrandpa;
    private CheckBox mCbGrandma;
    private EditText mEtText;
    private Button btnOther;

    // Replaced in initIntent by the "devid" extra, so it is null when that extra is absent;
    // updateToSrv tests it with TextUtils.isEmpty, which treats null and "" alike.
    private String devid = "";
    private TextView tvRelation;
    private TextView tvDad;
    private TextView tvMom;
    private TextView tvGrandfather;
    private TextView tvGrandmother;
    private TextView tvGrandpa;
    private TextView tvGrandma;
    private String typeIntent;
    // Relation passed in by the caller; initView turns a null value into "".
    private String mRelation;

    // Colour for the label of every unticked option, resolved once in onCreate so each click
    // handler can reuse it.
    private int textColorDefault;

    // True only when typeIntent is "back"; it is read by initToolBar, onKeyDown and setSuccess.
    private boolean canGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_set_relation);

        // Registers this screen in the application's activities list, which finishActivities in
        // setSuccess works on when the flow ends at MainActivity.
        BearApplication.getInstance().activities.add(this);
        // Must run before initToolBar, because canGoBack decides whether a back action is added,
        // and before initView, which normalises mRelation.
        initIntent();
        initToolBar();
        // API 23 and later resolve the colour against the theme; older levels use the one-argument
        // getColor, which is deprecated and accounts for the class-level suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColorDefault = getResources().getColor(R.color.color_unchecked, getTheme());
        } else {
            textColorDefault = getResources().getColor(R.color.color_unchecked);
        }
        initView();

    }

    private void initToolBar() {
        // The back action is added only when the caller allows leaving; the title toolbar call
        // below runs in both cases.
        if (canGoBack) {
            setToolbar(-1, -11, "default", getDefaultClickListener(this));
        }
        setToolbar(0, 0, getString(R.string.set_relation), null);
    }

    private void initView() {
        mCbDad = (CheckBox) findViewById(R.id.cb_dad);
        mCbMom = (CheckBox) findViewById(R.id.cb_mom);
        mCbGrandfather = (CheckBox) findViewById(R.id.cb_grandfather);
        mCbGrandmother = (CheckBox) findViewById(R.id.cb_grandmother);
        mCbGrandpa = (CheckBox) findViewById(R.id.cb_grandpa);
        mCbGrandma = (CheckBox) findViewById(R.id.cb_grandma);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        tvDad = (TextView) findViewById(R.id.tv_dad);
        tvMom = (TextView) findViewById(R.id.tv_mom);
        tvGrandfather = (TextView) findViewById(R.id.tv_grandfather);
        tvGrandmother = (TextView) findViewById(R.id.tv_grandmother);
        tvGrandpa = (TextView) findViewById(R.id.tv_grandpa);
        tvGrandma = (TextView) findViewById(R.id.tv_grandma);
        btnOther = (Button) findViewById(R.id.btn_other);
        btnOther.setOnClickListener(this);

        // getStringExtra returns null when the caller sent no "relation" extra.
        if (mRelation == null) {
            mRelation = "";
        }
        mCbDad.setOnClickListener(this);
        mCbMom.setOnClickListener(this);
        mCbGrandfather.setOnClickListener(this);
        mCbGrandmother.setOnClickListener(this);
        mCbGrandpa.setOnClickListener(this);
        mCbGrandma.setOnClickListener(this);
    }

    // Ticks and colours the preset option whose string resource equals the given text. It never
    // unticks the others or resets their colours. For example, text equal to
    // getString(R.string.mom) ticks mCbMom and colours tvMom, while free text that matches no
    // preset changes nothing. The argument must be non-null because equals is called on it.
    private void checkRelation(String relation) {
        if (!"".equals(relation) && relation.equals(getString(R.string.dad))) {
            mCbDad.setChecked(true);
            tvDad.setTextColor(getResources().getColor(R.color.color_dad));
        }
        if (!"".equals(relation) && relation.equals(getString(R.string.mom))) {
            mCbMom.setChecked(true);
            tvMom.setTextColor(getResources().getColor(R.color.color_mom));
        }
        if (!"".equals(relation) && relation.equals(getString(R.string.grandfather))) {
            mCbGrandfather.setChecked(true);
            tvGrandfather.setTextColor(getResources().getColor(R.color.color_grandfather));
        }
        if (!"".equals(relation) && relation.equals(getString(R.string.grandmother))) {
            mCbGrandmother.setChecked(true);
            tvGrandmother.setTextColor(getResources().getColor(R.color.color_grandmother));
        }
        if (!"".equals(relation) && relation.equals(getString(R.string.grandpa))) {
            mCbGrandpa.setChecked(true);
            tvGrandpa.setTextColor(getResources().getColor(R.color.color_grandpa));
        }
        if (!"".equals(relation) && relation.equals(getString(R.string.grandma))) {
            mCbGrandma.setChecked(true);
            tvGrandma.setTextColor(getResources().getColor(R.color.color_grandma));
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        devid = intent.getStringExtra("devid");
        typeIntent = intent.getStringExtra("typeIntent");
        mRelation = intent.getStringExtra("relation");

        if ("back".equals(typeIntent)) {
            canGoBack = true;
        }
    }

    // A CheckBox has already toggled itself when its click listener runs, so isChecked here is the
    // new state. Ticking one option unticks the other five, recolours every label, puts that
    // option's text in tvRelation and relabels the button as confirm. Unticking clears tvRelation
    // and restores the "other" label, so the six boxes behave as a single-choice group that can
    // also be left empty.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cb_dad) {
            if (mCbDad.isChecked()) {
                mCbDad.setChecked(true);
                mCbMom.setChecked(false);
                mCbGrandfather.setChecked(false);
                mCbGrandmother.setChecked(false);
                mCbGrandpa.setChecked(false);
                mCbGrandma.setChecked(false);
                tvRelation.setText(R.string.dad);
                tvDad.setTextColor(getResources().getColor(R.color.color_dad));
                tvMom.setTextColor(textColorDefault);
                tvGrandfather.setTextColor(textColorDefault);
                tvGrandmother.setTextColor(textColorDefault);
                tvGrandpa.setTextColor(textColorDefault);
                tvGrandma.setTextColor(textColorDefault);
                btnOther.setText(R.string.ok);
            } else {
                mCbDad.setChecked(false);
                tvDad.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.cb_mom) {
            if (mCbMom.isChecked()) {
                mCbDad.setChecked(false);
                mCbMom.setChecked(true);
                mCbGrandfather.setChecked(false);
                mCbGrandmother.setChecked(false);
                mCbGrandpa.setChecked(false);
                mCbGrandma.setChecked(false);
                tvRelation.setText(R.string.mom);
                tvDad.setTextColor(textColorDefault);
                tvMom.setTextColor(getResources().getColor(R.color.color_mom));
                tvGrandfather.setTextColor(textColorDefault);
                tvGrandmother.setTextColor(textColorDefault);
                tvGrandpa.setTextColor(textColorDefault);
                tvGrandma.setTextColor(textColorDefault);
                btnOther.setText(R.string.ok);
            } else {
                mCbMom.setChecked(false);
                tvMom.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.cb_grandfather) {
            if (mCbGrandfather.isChecked()) {
                mCbDad.setChecked(false);
                mCbMom.setChecked(false);
                mCbGrandfather.setChecked(true);
                mCbGrandmother.setChecked(false);
                mCbGrandpa.setChecked(false);
                mCbGrandma.setChecked(false);
                tvRelation.setText(R.string.grandfather);
                tvDad.setTextColor(textColorDefault);
                tvMom.setTextColor(textColorDefault);
                tvGrandfather.setTextColor(getResources().getColor(
                        R.color.color_grandfather));
                tvGrandmother.setTextColor(textColorDefault);
                tvGrandpa.setTextColor(textColorDefault);
                tvGrandma.setTextColor(textColorDefault);
                btnOther.setText(R.string.ok);

            } else {
                mCbGrandfather.setChecked(false);
                tvGrandfather.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.cb_grandmother) {
            if (mCbGrandmother.isChecked()) {
                mCbDad.setChecked(false);
                mCbMom.setChecked(false);
                mCbGrandfather.setChecked(false);
                mCbGrandmother.setChecked(true);
                mCbGrandpa.setChecked(false);
                mCbGrandma.setChecked(false);
                tvRelation.setText(R.string.grandmother);
                tvDad.setTextColor(textColorDefault);
                tvMom.setTextColor(textColorDefault);
                tvGrandfather.setTextColor(textColorDefault);
                tvGrandmother.setTextColor(getResources().getColor(
                        R.color.color_grandmother));
                tvGrandpa.setTextColor(textColorDefault);
                tvGrandma.setTextColor(textColorDefault);
                btnOther.setText(R.string.ok);
            } else {
                mCbGrandmother.setChecked(false);
                tvGrandmother.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.cb_grandpa) {
            if (mCbGrandpa.isChecked()) {
                mCbDad.setChecked(false);
                mCbMom.setChecked(false);
                mCbGrandfather.setChecked(false);
                mCbGrandmother.setChecked(false);
                mCbGrandpa.setChecked(true);
                mCbGrandma.setChecked(false);
                tvRelation.setText(R.string.grandpa);
                tvDad.setTextColor(textColorDefault);
                tvMom.setTextColor(textColorDefault);
                tvGrandfather.setTextColor(textColorDefault);
                tvGrandmother.setTextColor(textColorDefault);
                tvGrandpa.setTextColor(getResources().getColor(R.color.color_grandpa));
                tvGrandma.setTextColor(textColorDefault);
                btnOther.setText(R.string.ok);
            } else {
                mCbGrandpa.setChecked(false);
                tvGrandpa.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.cb_grandma) {
            if (mCbGrandma.isChecked()) {
                mCbDad.setChecked(false);
                mCbMom.setChecked(false);
                mCbGrandfather.setChecked(false);
                mCbGrandmother.setChecked(false);
                mCbGrandpa.setChecked(false);
                mCbGrandma.setChecked(true);
                tvRelation.setText(R.string.grandma);
                tvDad.setTextColor(textColorDefault);
                tvMom.setTextColor(textColorDefault);
                tvGrandfather.setTextColor(textColorDefault);
                tvGrandmother.setTextColor(textColorDefault);
                tvGrandpa.setTextColor(textColorDefault);
                tvGrandma.setTextColor(getResources().getColor(R.color.color_grandma));
                btnOther.setText(R.string.ok);
            } else {
                mCbGrandma.setChecked(false);
                tvGrandma.setTextColor(textColorDefault);
                tvRelation.setText("");
                btnOther.setText(R.string.relation_other);
            }
        } else if (v.getId() == R.id.btn_other) {
            // The trimmed label is the selection: empty means no preset is ticked and no text was
            // entered, so the button opens the entry dialog; otherwise it submits the text to the
            // server.
            String relation = tvRelation.getText().toString().trim();
            if (TextUtils.isEmpty(relation)) {
                showInsertRelationDlg();
            } else {
                updateToSrv(relation);
            }
        }
    }

    private void showInsertRelationDlg() {
        // initCustomView inflates a new layout and reassigns mEtText each time the dialog opens,
        // so the positive button reads the field of the dialog currently shown.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.relation_other));
        baseDialog.setCustomView(initCustomView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String relation = mEtText.getText().toString();
                // Each return leaves the dialog open, so the user can correct the text without
                // reopening it.
                if (CheckUtil.isCharIllegal(relation)) {
                    ToastUtil.show(getBaseContext(), R.string.charIll);
                    return;
                }
                // The limit counts String.length units: a 7-character entry passes and an
                // 8-character one is rejected with a toast.
                if (relation.length() > 7) {
                    ToastUtil.show(getBaseContext(), R.string.max_length_relation);
                    return;
                }

                // Typed text that equals a preset label also ticks that box, keeping the
                // checkboxes consistent with the text shown in tvRelation.
                checkRelation(relation);
                // Confirming an empty entry restores the "other" label, so the next press of the
                // button reopens this dialog instead of submitting an empty relation.
                if (!"".equals(relation)) {
                    btnOther.setText(R.string.ok);
                } else {
                    btnOther.setText(R.string.relation_other);
                }
                tvRelation.setText(relation);
                baseDialog.dismiss();
            }
        });
    }

    private View initCustomView() {
        View layout = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        mEtText = (EditText) layout.findViewById(R.id.editText1);
        mEtText.setHint(R.string.insert_other_relation);
        return layout;
    }

    private void updateToSrv(final String relation) {
        // Without a device id nothing is sent. setSuccess(null) skips every local store and still
        // leaves the screen through the same exit path as a success.
        if (TextUtils.isEmpty(devid)) {
            ToastUtil.show(getBaseContext(), BearApplication.getInstance().getString(R.string.quit_err));
            setSuccess(null);
            return;
        }
        // Not cancelable; the callback dismisses it for every result code, so the user cannot act
        // while the request is pending.
        showProgressDialog(getString(R.string.waiting), false);
        new UpdateRelationAsync(this, devid, relation, new OnResultListener() {

            @Override
            public void onResult(int code, String response) {
                // Only code 200 with the body "success" counts as success. A 200 with "nomoney"
                // shows its own message, -1 shows a network message and any other outcome shows
                // the generic failure. On any failure the screen stays open so the user can retry.
                boolean bSuc = false;
                if (code == 200) {
                    if ("success".equals(response)) {
                        bSuc = true;
                        ToastUtil.show(SetRelationActivity.this, R.string.set_relation_suc);
                    } else {
                        if ("nomoney".equals(response)) {
                            ToastUtil.show(SetRelationActivity.this, R.string.nomoney);
                        } else {
                            ToastUtil.show(SetRelationActivity.this, R.string.set_relation_fail);
                        }
                    }
                } else if (code == -1) {
                    ToastUtil.show(SetRelationActivity.this, R.string.check_net);
                } else {
                    ToastUtil.show(SetRelationActivity.this, R.string.set_relation_fail);
                }
                // The progress dialog is dismissed before setSuccess, which may finish this
                // activity or start another one.
                dismissProgressDialog();
                if (bSuc) {
                    setSuccess(relation);
                }
            }
        }).execute();
    }

    // Final step for both a successful update and a missing devid. The keyboard is hidden first,
    // and the try/catch keeps an error there from preventing the exit below.
    private void setSuccess(String relation) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty relation (the missing-devid case) skips the refresh and storage.
        // Otherwise the relation is saved under the stored "_userI" account value together with
        // devid.
        if (!TextUtils.isEmpty(relation)) {
            DevListUtil.getInstance().refresh(getApplicationContext(), false);
            String username = SPUtils.getAccountString(this, "_userI");
            LogUtils.e("+++++++++++", "username: " + username + ",devid: " + devid + ",relation: " + relation);
            SPUtils.storeUserNDevRelation(this, username, devid, relation);
        }

        // Launched with "back": the application's relation for devid is updated, result code 1314
        // goes to the caller and this screen closes. Without "back": the registered activities are
        // finished and MainActivity is started fresh.
        if (canGoBack) {
            if (!TextUtils.isEmpty(relation)) {
                BearApplication.getInstance().setRelation(devid, relation, 0);
            }
            setResult(1314);
            finish();
        } else {
            BearApplication.getInstance().finishActivities();
            startActivity(new Intent(this, MainActivity.class));
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While canGoBack is false, the back key shows a prompt and is consumed without calling
        // super, so the user cannot leave until a relation is set. Other keys, and back when
        // canGoBack is true, get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canGoBack) {
            ToastUtil.show(getBaseContext(), R.string.set_up_relationship_please);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
