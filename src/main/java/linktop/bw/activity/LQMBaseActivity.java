/*
 * Helper that holds the views of a toolbar layout and sets them up: a left label that can also
 * show a portrait, a centre title, a right action, a two-button radio pair, a select-all check box
 * and an in-call strip. findAndRegisterView must run first with the inflated toolbar, because
 * every other method works on the fields it fills. setToolbar sends a TOOL_LEFT, TOOL_CENTER or
 * TOOL_RIGHT request to the matching private setter, and setToolbarEditor switches between the
 * check box and the radio group plus left label.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zendatro.jdkids.R;

import linktop.bw.uis.RoundImageView;

import utils.common.KeyBoardUtils;

public class LQMBaseActivity {
    /**
     * Position tags read by setToolbar; any other value makes setToolbar do nothing.
     */
    public static final int TOOL_LEFT = -1;
    public static final int TOOL_CENTER = 0;
    public static final int TOOL_RIGHT = 1;

    public static final String InitMapKind = "InitMapKind";

    /**
     * Sentinels checked only by setLeft: TEXT_DEFAULT is replaced by the localized back string and
     * ICON_DEFAULT by the back arrow drawable.
     */
    public static final String TEXT_DEFAULT = "default";
    public static final int ICON_DEFAULT = -11;

    public static final int DEVINFO = 0;
    public static final int FENCE = 1;
    public static final int AWARD = 2;
    public static final int PEDOMETER = 3;
    public static final int LOGS = 4;
    public static final int SETTING = 5;
    public static final int CONTACTS = 6;
    public static final int ADDDEV = 7;
    public static final int DEVMANAG = 8;

    public static final int Map_Locate = 0;
    public static final int Map_History = 1;
    public static final int Map_SafeField = 2;


    public RoundImageView ivPortrait;
    public TextView textLeft;
    private TextView textCenter;
    private TextView textRight;
    private AppCompatCheckBox mCheckbox;
    private RadioGroup radioGroup;
    private RadioButton radioLeft;
    private RadioButton radioRight;
    public View viewToolAnchor;
    private View llModeInCall;

    public AppCompatActivity mContext;

    private Toolbar mToolbar;

    /**
     * Looks every view up by id inside the given toolbar and keeps the toolbar so getToolBar and
     * the vector fallbacks in setRight can reach it.
     */
    public void findAndRegisterView(Toolbar toolbar) {
        this.mToolbar = toolbar;

        ivPortrait = (RoundImageView) toolbar.findViewById(R.id.iv_Portrait);
        textLeft = (TextView) mToolbar.findViewById(R.id.text_left);
        textCenter = (TextView) mToolbar.findViewById(R.id.text_center);
        textRight = (TextView) mToolbar.findViewById(R.id.text_right);
        mCheckbox = (AppCompatCheckBox) mToolbar.findViewById(R.id.cb_allchoice);
        radioGroup = (RadioGroup) mToolbar.findViewById(R.id.rb_group);
        radioLeft = (RadioButton) mToolbar.findViewById(R.id.rb_left);
        radioRight = (RadioButton) mToolbar.findViewById(R.id.rb_right);
        viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
        llModeInCall = mToolbar.findViewById(R.id.ll_mode_in_call);
    }

    public void openmenu(View.OnClickListener listener) {
        textLeft.setOnClickListener(listener);
    }

    /**
     * Hides a visible portrait, so a left side set earlier by setLeftWithPortrait goes back to a
     * plain label. The icon goes at the start of the text. For example, setLeft(ICON_DEFAULT,
     * TEXT_DEFAULT, l, ctx) shows the back arrow with the localized back string.
     */
    public void setLeft(int iconId, String text, View.OnClickListener listener, Context ctx) {
        if (ivPortrait != null && ivPortrait.getVisibility() == View.VISIBLE)
            ivPortrait.setVisibility(View.GONE);
        textLeft.setVisibility(View.VISIBLE);

        iconId = (iconId == ICON_DEFAULT) ? R.drawable.icon_back : iconId;
        String str = (text.equals(TEXT_DEFAULT)) ? ctx.getString(R.string.back) : text;

        textLeft.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);

        textLeft.setText(str);
        textLeft.setOnClickListener(listener);
    }

    /**
     * Unlike setLeft, the icon goes at the end of the label and no defaults are replaced; a null
     * drawable shows the default boy portrait.
     */
    void setLeftWithPortrait(int iconId, String text, Drawable resId, View.OnClickListener listener) {
        ivPortrait.setVisibility(View.VISIBLE);
        if (resId != null) {
            ivPortrait.setImageDrawable(resId);
        } else
            ivPortrait.setImageResource(R.drawable.ic_portrait_default_boy);

        textLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        textLeft.setText(text);
        textLeft.setOnClickListener(listener);
    }

    /**
     * Only clickability changes; the listener set earlier stays attached and works again after
     * setLeftCanTouch.
     */
    public void setLeftCannotTouch() {
        textLeft.setClickable(false);
    }

    public void setLeftCanTouch() {
        textLeft.setClickable(true);
    }

    private void setCenter(int iconId, String text, View.OnClickListener listener) {
        textCenter.setVisibility(View.VISIBLE);
        textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        textCenter.setText(text);
        textCenter.setOnClickListener(listener);
    }

    /**
     * Tries the id as a normal drawable first. If that throws, the id is inflated with
     * VectorDrawableCompat using a new theme from the toolbar's resources. Unlike the centre
     * setter, the visibility of the right label is left unchanged.
     */
    private void setRight(int iconId, String text, View.OnClickListener listener) {
        try {
            textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
        } catch (Exception e) {
            Resources res = mToolbar.getResources();
            VectorDrawableCompat vectorDrawable =
                    VectorDrawableCompat.create(res, iconId, res.newTheme());
            textRight.setCompoundDrawablesWithIntrinsicBounds(null, null, vectorDrawable, null);
        }
        textRight.setText(text);
        textRight.setOnClickListener(listener);
    }

    /**
     * iconId21 is tried first. In the vector fallback, devices below API 21 use iconId and the
     * others use iconId21 again.
     */
    public void setRight(int iconId21, int iconId, String text, View.OnClickListener listener) {
        try {
            textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId21, 0);
        } catch (Exception e) {
            Resources res = mToolbar.getResources();
            VectorDrawableCompat vectorDrawable =
                    VectorDrawableCompat.create(res, (Build.VERSION.SDK_INT < 21) ? iconId : iconId21, res.newTheme());
            textRight.setCompoundDrawablesWithIntrinsicBounds(null, null, vectorDrawable, null);
        }
        textRight.setText(text);
        textRight.setOnClickListener(listener);
    }

    /**
     * Each button gets its own click listener rather than the group getting a checked-change
     * listener, so a tap on an already checked button still fires.
     */
    public void setToolbarRadioGroup(String left, String right, View.OnClickListener listener_left, View.OnClickListener listener_right) {
        radioGroup.setVisibility(View.VISIBLE);
        radioLeft.setText(left);
        radioRight.setText(right);
        radioLeft.setOnClickListener(listener_left);
        radioRight.setOnClickListener(listener_right);
    }


    public void setToolbarCheckBox(String text, boolean checked, View.OnClickListener listener) {
        mCheckbox.setVisibility(View.VISIBLE);
        mCheckbox.setText(text);
        mCheckbox.setChecked(checked);
        mCheckbox.setOnClickListener(listener);
    }

    /**
     * Edit mode shows the check box and hides the radio group and left label. Leaving edit mode
     * unchecks the box, so the next edit session starts unchecked.
     */
    public void setToolbarEditor(boolean isEditmode) {
        if (isEditmode) {
            mCheckbox.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            textLeft.setVisibility(View.GONE);
        } else {
            mCheckbox.setVisibility(View.GONE);
            mCheckbox.setChecked(false);
            radioGroup.setVisibility(View.VISIBLE);
            textLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ctx is used only by the left setter, for its default text.
     */
    public void setToolbar(int tag, int iconId, String text, View.OnClickListener listener, Context ctx) {
        switch (tag) {
            case TOOL_LEFT: {
                setLeft(iconId, text, listener, ctx);
                break;
            }
            case TOOL_CENTER: {
                setCenter(iconId, text, listener);
                break;
            }
            case TOOL_RIGHT: {
                setRight(iconId, text, listener);
                break;
            }
        }
    }


    /**
     * Finishes the given activity and then hides its soft keyboard.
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

    public Toolbar getToolBar() {
        return mToolbar;
    }

    /**
     * Changes visibility only from GONE to VISIBLE or back; a strip that is INVISIBLE stays as it
     * is.
     */
    protected void isModeInCall(boolean b) {
        if (b) {
            if (llModeInCall.getVisibility() == View.GONE)
                llModeInCall.setVisibility(View.VISIBLE);
        } else {
            if (llModeInCall.getVisibility() == View.VISIBLE)
                llModeInCall.setVisibility(View.GONE);
        }
    }

}
