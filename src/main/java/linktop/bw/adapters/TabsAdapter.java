/*
 * Supplies a ViewPager with fragments from a fixed list. As the pager's page-change listener, it
 * reports each newly selected page to MainActivity.onTabChanged along with a flag set through
 * setOntabNeedChangeIterFrag. The flag is read at selection time, so it must be set before the
 * page changes to affect that call.
 */
package linktop.bw.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.MainActivity;
import linktop.bw.uis.CustomViewPager;

public class TabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private MainActivity activity;
    private ArrayList<Fragment> tabFragmets;
    private boolean ontabNeedChangeIterFrag;

    /**
     * Registers only the page-change listener; making this object the pager's adapter is a
     * separate step.
     */
    public TabsAdapter(MainActivity activity, CustomViewPager pager, ArrayList<Fragment> tabFragmets) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.tabFragmets = tabFragmets;
        pager.addOnPageChangeListener(this);
    }

    public void setOntabNeedChangeIterFrag(boolean ontabNeedChangeIterFrag) {
        this.ontabNeedChangeIterFrag = ontabNeedChangeIterFrag;
    }

    @Override
    public Fragment getItem(int position) {
        return tabFragmets.get(position);
    }

    @Override
    public int getCount() {
        return tabFragmets.size();
    }

    @Override
    public void onPageScrolled(int position, float poffset, int poffsetpix) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.onTabChanged(position,ontabNeedChangeIterFrag);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
