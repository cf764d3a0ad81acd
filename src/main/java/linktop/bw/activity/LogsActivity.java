/*
 * Hosts two log pages in a swipeable pager: location logs at index 0 and system messages at index
 * 1. The user can switch pages by swiping or with the toolbar's two radio buttons. The toolbar's
 * right action toggles an edit mode for the current page. toolLocate holds that action's label and
 * also serves as the mode flag: each page's listener compares it with the edit string to decide
 * whether to enter or leave. While a page is being edited, swiping is disabled and a select-all
 * checkbox pushes its state into that page's fragment; setNoAll and setLocNoAll set the checkbox
 * from outside.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.adapters.PagersAdapter;
import linktop.bw.fragment.LogsLocateFragment;
import linktop.bw.fragment.LogsSysMessFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.ToastUtil;

/**
 * 所有日志
 */

public class LogsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Swiping is switched off while a page is in edit mode and switched back on when leaving it.
     */
    private CustomViewPager mViewPager;
    /**
     * LogsLocateFragment at index 0 and the system message fragment at index 1; the handlers
     * depend on this list order.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    /**
     * Label of the toolbar action; a value equal to the edit string means the page is not being
     * edited. onPageSelected(0) in onCreate replaces this initial value with the edit string
     * resource before any click can happen.
     */
    private String toolLocate = "编辑";
    /**
     * Built during construction, while fragmentList is still empty; each listener looks up its
     * fragment only when clicked, so the empty list at this point does no harm.
     */
    private View.OnClickListener Locatelistener = getLocateFraListener();
    private View.OnClickListener SysMesslistener = getSysMessFraListener();

    /**
     * Select-all handler for the message page: passes the toolbar checkbox state to setAllcheck of
     * the fragment at index 1.
     */
    private View.OnClickListener syslistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = mCheckbox.isChecked();
            LogsSysMessFragment f = (LogsSysMessFragment) fragmentList.get(1);
            f.setAllcheck(checked);
        }
    };
    private View.OnClickListener loclistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = mCheckbox.isChecked();
            LogsLocateFragment f = (LogsLocateFragment) fragmentList.get(0);
            f.setAllcheck(checked);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_logs);
        initToolbar();
        initViewPager();
        // Each radio button moves the pager, which then calls onPageSelected and swaps in that
        // page's toolbar action.
        setToolbarRadioGroup(getString(R.string.loc), getString(R.string.message_management),
                v -> mViewPager.setCurrentItem(0), v -> mViewPager.setCurrentItem(1));
        // Called directly so the left radio button and the location page's edit action are set
        // before the first swipe.
        onPageSelected(0);


    }

    private void initToolbar() {

        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }


    private void initViewPager() {
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCanScroll(true);
        LogsSysMessFragment systemMessageFragment = new LogsSysMessFragment();

        fragmentList.add(new LogsLocateFragment());
        fragmentList.add(systemMessageFragment);

        FragmentManager fm = getSupportFragmentManager();
        PagersAdapter pagersAdapter = new PagersAdapter(fragmentList, fm);
        mViewPager.setAdapter(pagersAdapter);
    }

    /**
     * Edit toggle for the message page. Editing is refused while RealTimeTrackFragment reports a
     * running command. Entering edit mode needs at least one item; leaving it also clears every
     * check.
     */
    protected View.OnClickListener getSysMessFraListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogsSysMessFragment f1 = (LogsSysMessFragment) fragmentList.get(1);
                if (RealTimeTrackFragment.isStartCmd()) {
                    ToastUtil.show(LogsActivity.this,"命令正在执行，请稍后编辑");
                    return;
                }
                if (toolLocate.equals(getString(R.string.edit))) {
                    if(!f1.isEmpty()){
                        f1.showEditor(true);
                        SysMessEditor(true);
                    }else{
                        ToastUtil.show(LogsActivity.this,"没有可编辑的数据");
                    }
                } else {
                    f1.showEditor(false);
                    f1.setAllcheck(false);
                    SysMessEditor(false);
                }
            }
        };

    }

    protected View.OnClickListener getLocateFraListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogsLocateFragment f0 = (LogsLocateFragment) fragmentList.get(0);
                if (RealTimeTrackFragment.isStartCmd()) {
                    ToastUtil.show(LogsActivity.this,"命令正在执行，请稍后编辑");
                    return;
                }
                if (toolLocate.equals(getString(R.string.edit))) {
                    if(f0.isEmpty()){
                        ToastUtil.show(LogsActivity.this,"没有可编辑的数据");
                    }else{
                        f0.showEditor(true);
                        LocateEditor(true);
                    }
                } else {
                    f0.showEditor(false);
                    f0.setAllcheck(false);
                    LocateEditor(false);
                }
            }
        };
    }


    /**
     * Entering edit mode unchecks the select-all box, relabels the action to cancel and locks
     * swiping. Leaving it hides the editor bar, restores the edit label and unlocks swiping. The
     * action keeps SysMesslistener in both states, so the next tap toggles back.
     */
    public void SysMessEditor(boolean editor) {
        if (editor) {
            setToolbarCheckBox(false, syslistener);
            toolLocate = getString(R.string.cancel);
            setToolbar(1, 0, toolLocate, SysMesslistener);
            setToolbarEditor(true, "全选");
            mViewPager.setCanScroll(false);

        } else {
            setToolbarEditor(false, "");
            toolLocate = getString(R.string.edit);
            setToolbar(1, 0, toolLocate, SysMesslistener);
            mViewPager.setCanScroll(true);
        }

    }

    /**
     * Same toggle for the location page, bound to loclistener and Locatelistener.
     */
    protected void LocateEditor(boolean editor) {
        if (editor) {
            setToolbarCheckBox(false, loclistener);
            toolLocate = getString(R.string.cancel);
            setToolbar(1, 0, toolLocate, Locatelistener);
            setToolbarEditor(true, "全选");

            mViewPager.setCanScroll(false);
        } else {
            setToolbarEditor(false, "");
            toolLocate = getString(R.string.edit);
            setToolbar(1, 0, toolLocate, Locatelistener);
            mViewPager.setCanScroll(true);
        }
    }

    /**
     * Sets the select-all box to ischeck while keeping the message page's select-all handler.
     */
    public void setNoAll(boolean ischeck) {
        setToolbarCheckBox(ischeck, syslistener);
    }

    public void setLocNoAll(boolean ischeck) {
        setToolbarCheckBox(ischeck, loclistener);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Any page change resets the action to edit with that page's toggle and checks the
        // matching radio button.
        if (arg0 == 0) {
            radioLeft.setChecked(true);
            toolLocate = getString(R.string.edit);
            setToolbar(1, 0, toolLocate, Locatelistener);
        } else {
            radioRight.setChecked(true);
            toolLocate = getString(R.string.edit);
            setToolbar(1, 0, toolLocate, SysMesslistener);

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


}
