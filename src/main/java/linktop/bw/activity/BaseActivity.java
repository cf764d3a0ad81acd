/*
 * Base activity whose onCreate installs a shell layout holding a toolbar and a vertical container.
 * Subclasses put their own layout into that container through setContentLayout or
 * setBindingContentLayout, called after super.onCreate. The toolbar has left, centre and right
 * text slots set through setToolbar, plus a checkbox and a two-button radio group that their own
 * setters make visible. The class also holds one reusable progress dialog and small helpers for
 * showing and hiding views.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Sentinels for the left slot of setToolbar: ICON_DEFAULT selects the back icon and
     * TEXT_DEFAULT the back string, while the other slots use the values as given.
     */
    public static final int ICON_DEFAULT = -11;
    public static final String TEXT_DEFAULT = "default";
    /**
     * title--左边控件
     **/
    public static final int TOOL_LEFT = -1;
    /**
     * title--中间控件
     **/
    public static final int TOOL_CENTER = 0;

    /**
     * title--右边控件
     **/
    public static final int TOOL_RIGHT = 1;

    /**
     * 地图获取界面类型，实时位置
     **/
    public static final int Map_Locate = 0;
    /**
     * 地图获取界面类型，历史轨迹
     **/
    public static final int Map_Hitstory = 1;
    /**
     * 地图获取界面类型，电子围栏
     **/
    public static final int Map_SafeField = 2;


    private Toolbar mToolbar;
    private TextView textCenter;
    private TextView textLeft;
    private TextView textRight;
    protected AppCompatCheckBox mCheckbox;
    protected RadioGroup radioGroup;
    protected RadioButton radioLeft;
    protected RadioButton radioRight;
    protected View viewToolAnchor;
    protected ProgressDialog mProgressDialog;
    private LinearLayout mBaselayout;
    /**
     * The view last placed in the shell's container, or the root of a binding's layout;
     * getContentView returns it.
     */
    private View contentView;
    /**
     * Set to this in onCreate, and replaced by the Context passed to the two-argument
     * setContentLayout.
     */
    public BaseActivity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell must be set before findAndRegisterView, which looks up the toolbar and the
        // container in it.
        setContentView(R.layout.layout_baseactivity);
        findAndRegisterView();
        mContext = this;
    }

    /**
     * Because super is not called, none of the superclass's default state saving runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }


    /**
     * Toolbar children are looked up inside mToolbar, so the shell must contain the _toolbar id or
     * the later lookups throw NullPointerException.
     */
    private void findAndRegisterView() {
        mBaselayout = (LinearLayout) findViewById(R.id.baseLayout);
        mToolbar = (Toolbar) findViewById(R.id._toolbar);
        textLeft = (TextView) mToolbar.findViewById(R.id.text_left);
        textCenter = (TextView) mToolbar.findViewById(R.id.text_center);
        textRight = (TextView) mToolbar.findViewById(R.id.text_right);
        mCheckbox = (AppCompatCheckBox) mToolbar.findViewById(R.id.cb_allchoice);
        radioGroup = (RadioGroup) mToolbar.findViewById(R.id.rb_group);
        radioLeft = (RadioButton) mToolbar.findViewById(R.id.rb_left);
        radioRight = (RadioButton) mToolbar.findViewById(R.id.rb_right);
        viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
    }

    private void setLeft(int drawableResId, String leftText, View.OnClickListener listener) {
        textLeft.setVisibility(View.VISIBLE);
        // For example, setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, l) shows the back icon
        // with the back string; leftText must not be null, since equals is called on it.
        int drawableId = drawableResId == ICON_DEFAULT ? R.drawable.icon_back : drawableResId;
        String titleText = leftText.equals(TEXT_DEFAULT) ? getString(R.string.back) : leftText;
        textLeft.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        textLeft.setText(titleText);
        textLeft.setOnClickListener(listener);
    }

    private void setCenter(int drawableResId, String centerText, View.OnClickListener listener) {
        textCenter.setVisibility(View.VISIBLE);
        // The icon sits to the right of the text, and a drawableResId of 0 shows none.
        textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
        textCenter.setText(centerText);
        textCenter.setOnClickListener(listener);
    }

    private void setRight(int drawableResId, String rightText, View.OnClickListener listener) {
        // Unlike the left and centre slots, this one does not change visibility.
        textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
        textRight.setText(rightText);
        textRight.setOnClickListener(listener);
    }

    public void setToolbarRadioGroup(String leftText,String rightText,View.OnClickListener onClickListener1,View.OnClickListener OnClickListener2){
        radioGroup.setVisibility(View.VISIBLE);
        radioLeft.setText(leftText);
        radioRight.setText(rightText);
        radioLeft.setOnClickListener(onClickListener1);
        radioRight.setOnClickListener(OnClickListener2);
    }

    public void setToolbarCheckBox(boolean isSelect,View.OnClickListener listener){
        mCheckbox.setVisibility(View.VISIBLE);
        mCheckbox.setChecked(isSelect);
        mCheckbox.setOnClickListener(listener);
    }

    /**
     * Editor mode swaps the radio group and left text for the checkbox, and leaving it also
     * unchecks the box; the text is set in both modes.
     */
    public void setToolbarEditor(boolean isEditor,String textResId){
        if (isEditor){
            mCheckbox.setVisibility(View.VISIBLE);
            mCheckbox.setText(textResId);
            radioGroup.setVisibility(View.GONE);
            textLeft.setVisibility(View.GONE);
        }else {
            mCheckbox.setVisibility(View.GONE);
            mCheckbox.setChecked(false);
            mCheckbox.setText(textResId);
            radioGroup.setVisibility(View.VISIBLE);
            textLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unknown slot values are ignored.
     */
    public void setToolbar(int type, int drawableResId, String titleText, View.OnClickListener listener) {
        switch (type) {
            case TOOL_LEFT:
                setLeft(drawableResId, titleText, listener);
                break;
            case TOOL_CENTER:
                setCenter(drawableResId, titleText, listener);
                break;
            case TOOL_RIGHT:
                setRight(drawableResId, titleText, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the given activity and then hides its keyboard.
     */
    protected View.OnClickListener getDefaultClickListener(final AppCompatActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                KeyBoardUtils.hideKeybord(activity);
            }
        };
    }

    public Toolbar getToolBar(){
        return mToolbar;
    }

    protected void setContentLayout(int layoutResourceID) {
        LogUtils.d("setContentLayout");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params are set here before adding; if the shell
        // container was not found, the content is built but never shown.
        contentView = inflater.inflate(layoutResourceID, null);
        // Weight 1, so the content fills the space under the toolbar.
        LinearLayout.LayoutParams mParamsFF = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        contentView.setLayoutParams(mParamsFF);
        if (mBaselayout != null)
            mBaselayout.addView(contentView);
    }

    protected <T extends ViewDataBinding> T setBindingContentLayout(int layoutResourceID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Works like setContentLayout but with a data-binding layout, and returns the binding to
        // the caller.
        T binding = DataBindingUtil.inflate(inflater, layoutResourceID, null, false);
        contentView = binding.getRoot();
        LinearLayout.LayoutParams mParamsFF = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        contentView.setLayoutParams(mParamsFF);
        if (mBaselayout != null)
            mBaselayout.addView(contentView);
        return binding;
    }
    protected<T extends ViewDataBinding> T setBindingContentView(int layoutResourceID) {
        // Replaces the whole window content with this layout instead of adding it to the shell, so
        // the toolbar fields keep pointing at views that are no longer on screen.
        T binding = DataBindingUtil.setContentView(this, layoutResourceID);
        return binding;
    }
    protected void setContentLayout(int layoutResourceID,Context context) {
        LogUtils.d("setContentLayout");
        // Sets the shell as the window content again and binds the fields to its views, so the
        // content added below goes into the window.
        setContentView(R.layout.layout_baseactivity);
        findAndRegisterView();
        // Throws ClassCastException unless context is a BaseActivity.
        mContext = (BaseActivity) context;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutResourceID, null);
        LinearLayout.LayoutParams mParamsFF = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        contentView.setLayoutParams(mParamsFF);
        if (mBaselayout != null)
            mBaselayout.addView(contentView);
    }

    protected void setContentLayout(View view) {
        // The view is added with whatever layout params it already has; with no container nothing
        // changes, not even contentView.
        if (mBaselayout != null) {
            contentView=view;
            mBaselayout.addView(view);
        }
    }

    protected View getContentView(){
        return contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void showProgressDialog(String msg, boolean isShowCancel) {
        // One dialog is created lazily and reused. The message and the outside-touch cancel
        // setting are updated on each call even while it is showing, and show is skipped in that
        // case.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(isShowCancel);
        mProgressDialog.setMessage(msg);
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        // Does nothing if the dialog was never created or is hidden, and any exception thrown by
        // dismiss is swallowed.
        if (mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both helpers accept null; hideView uses GONE, so the hidden view also gives up its space.
     */
    protected void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }
}
