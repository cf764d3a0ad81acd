/*
 * Shows or hides the soft keyboard and watches layout changes to tell whether it is open. The show
 * and hide helpers call InputMethodManager with the window token of the focused view or of a given
 * view. Each changeInputViewPosition variant registers a global layout listener on viewMain that
 * compares the root view height with the visible window frame. The listener sets the shared static
 * isKeyBoardShow flag and switches the tab bar's visibility. The first variant also resizes a
 * spacer view to the keyboard height.
 */
package utils.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.InteractiveFragment;

public class KeyBoardUtils {

    /**
     * Written by the listeners of both changeInputViewPosition variants, so the most recent
     * handled layout change decides its value. It stays false until some listener sees a change.
     */
    public static boolean isKeyBoardShow;

    // 显示软件盘
    public static void showKeybord(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentoCus = context.getCurrentFocus();
        // Acts only when the input method reports inactive and some view holds focus. Without a
        // focused view there is no window token to show the keyboard for.
        if (!imm.isActive() && currentoCus != null) {
            IBinder token = currentoCus.getWindowToken();
            if (token != null) {
                imm.showSoftInputFromInputMethod(token, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    // 隐藏软件盘
    public static void hideKeybord(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentoCus = context.getCurrentFocus();
        // Hides only while the input method is active and a focused view supplies a window token.
        if (imm.isActive() && currentoCus != null) {
            IBinder token = currentoCus.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void hideKeybord(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown, unlike HIDE_NOT_ALWAYS above. It needs
        // no focused view, only the given view's token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sizes viewBgKeyboard to the keyboard height minus tabBarHeight, and hides tabs and the
     * fragment's emotion panel while the keyboard is up. Each call registers another listener on
     * viewMain.
     */
    public static void changeInputViewPosition(final View viewMain, final View viewBgKeyboard
            , final View tabs, final InteractiveFragment mInteractiveFragment, final int tabBarHeight) {
        viewMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            // Last seen obscured height, kept per listener so the work below runs
                            // only when it changes. It starts at 0, so the first nonzero
                            // measurement counts as a change.
                            int heightDifference = 0;

                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                // r will be populated with the coordinates of your view that area still visible.
                                viewMain.getWindowVisibleDisplayFrame(r);
                                // Obscured height is the root height minus the visible frame
                                // height. Example: a root of 1920 and a visible frame of 1100 give
                                // 820.
                                int heightDiff = viewMain.getRootView().getHeight() - (r.bottom - r.top);

                                if (heightDifference != heightDiff) {
                                    ViewGroup.LayoutParams linearParams =
                                            viewBgKeyboard.getLayoutParams(); //取控件当前的布局参数
                                    // This is the change since the last pass, minus the tab bar.
                                    // Opening: 820 - 0 - 100 = 720, so the keyboard is shown.
                                    // Closing: 0 - 820 - 100 = -920, which is under 200, so it is
                                    // treated as hidden and the spacer collapses to 0. A small
                                    // grow of an already open keyboard also gives under 200 and
                                    // reads as hidden.
                                    int height = (heightDiff - heightDifference - tabBarHeight); //控件的高度
                                    LogUtils.wtf("height:" + height, "heightDifference:" + heightDiff + " this.heightDifference:" + heightDifference + " tabBarHeight:" + tabBarHeight);
                                    if (height < 200) {  //键盘隐藏
                                        KeyBoardUtils.isKeyBoardShow = false;
                                        height = 0;
                                    } else {//键盘显示
                                        KeyBoardUtils.isKeyBoardShow = true;
                                    }
                                    if (tabs != null) {
                                        if (isKeyBoardShow) {
                                            tabs.setVisibility(View.GONE);
                                            if (mInteractiveFragment != null
                                                    ) {
                                                mInteractiveFragment.hideEmotionView();
                                            }
                                        } else {
                                            tabs.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // The spacer is resized only while it is visible. A hidden
                                    // spacer keeps its old height, yet heightDifference still
                                    // advances.
                                    if (viewBgKeyboard.getVisibility() == View.VISIBLE) {
                                        linearParams.height = (height); //控件的高度
                                        linearParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
                                        viewBgKeyboard.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                                    }
                                    // Stored after every handled change, so the next pass measures
                                    // its delta from this state.
                                    heightDifference = heightDiff;
                                }

                            }
                        });
    }

    /**
     * Same detection without a spacer view. It uses a 280 threshold on the raw change, with no tab
     * bar term.
     */
    public static void changeInputViewPosition(final Context context, final View viewMain
            , final View tabs, final InteractiveFragment mInteractiveFragment) {
        DeviceSize deviceSize = new DeviceSize(context);
        final float density = deviceSize.getDensity();
        viewMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            private int heightDifference;

                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                // r will be populated with the coordinates of your view that area still visible.
                                viewMain.getWindowVisibleDisplayFrame(r);
                                int heightDiff = viewMain.getRootView().getHeight() - (r.bottom - r.top);
                                if (heightDifference != heightDiff) {
                                    int height = heightDiff - heightDifference;
                                    LogUtils.wtf("height", height + " // " + height / density);
                                    if (height < 280) {  //键盘隐藏
                                        isKeyBoardShow = false;
                                    } else {//键盘显示
                                        isKeyBoardShow = true;
                                    }
                                    if (tabs != null) {
                                        if (isKeyBoardShow) {
                                            tabs.setVisibility(View.GONE);
                                            if (mInteractiveFragment != null) {
                                                mInteractiveFragment.hideEmotionView();
                                            }
                                        } else {
                                            tabs.setVisibility(View.VISIBLE);
                                        }

                                        // Whenever tabs is non-null, context must be a
                                        // MainActivity, or this cast throws ClassCastException.
                                        MainActivity mainActivity = (MainActivity) context;
                                        if (mainActivity != null) {
                                            mainActivity.isHideTabs();
                                        }
                                    }
                                    heightDifference = heightDiff;
                                }

                            }
                        });
    }


}
