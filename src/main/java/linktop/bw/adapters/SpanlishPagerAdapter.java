/*
 * Pages through a fixed list of prebuilt views, adding a page's view to the ViewPager when it is
 * created and removing it when it is destroyed.
 */
package linktop.bw.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SpanlishPagerAdapter  extends PagerAdapter{

    private ArrayList<View> viewslist;

    public SpanlishPagerAdapter(ArrayList<View> views){
        viewslist=views;
    }
    @Override
    public int getCount() {
        return viewslist.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return arg0==arg1;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager pViewPager = ((ViewPager) container);
        // The view to remove is looked up by position in the list, not taken from the passed
        // object.
        pViewPager.removeView(viewslist.get(position));
    }
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(viewslist.get(position));
        return viewslist.get(position);
    }
}
