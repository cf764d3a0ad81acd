/*
 * Pages a fixed list of fragments for GuestActivity's ViewPager and passes page selection to the
 * activity. The constructor registers the adapter as the pager's page-change listener and copies
 * the fragments into its own list. Only onPageSelected reaches the activity; the scroll callbacks
 * only log.
 */
package linktop.bw.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.GuestActivity;

import utils.common.LogUtils;

/**
 * File Name：GuestTabsAdapter<br/>
 */
public class GuestTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private GuestActivity activity;
    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not change
     * getCount.
     */
    private ArrayList<Fragment> mTabFragmets = new ArrayList<>();

    public GuestTabsAdapter(GuestActivity activity, ViewPager viewPager, ArrayList<Fragment> tabFragmets) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        viewPager.addOnPageChangeListener(this);
        // Pages within four positions of the current one are kept alive, so with five tabs none
        // are destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        mTabFragmets.clear();
        mTabFragmets.addAll(tabFragmets);
    }

    @Override
    public Fragment getItem(int position) {
        return mTabFragmets.get(position);
    }

    @Override
    public int getCount() {
        return mTabFragmets.size();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        LogUtils.d("onPageScrollStateChanged", "arg0:" + arg0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        LogUtils.d("onPageScrolled", "arg0:" + arg0 + "---------arg1:" + arg1 + "---------arg2:" + arg2);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.d("onPageSelected", "position:" + position);
        // The activity receives the new tab index each time a page is selected.
        activity.onTabChanged(position);
    }

}
