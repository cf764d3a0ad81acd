/*
 * Shows a full-screen welcome sequence of three swipeable images with a page indicator, plus a
 * start button that scales in on the last page and scales out on the others. Page callbacks drive
 * both the indicator and the button. Pressing the button clears the first-run flag, opens either
 * the main screen or SMS login, and then closes this screen.
 */
package linktop.bw.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import linktop.bw.adapters.SpanlishPagerAdapter;
import linktop.bw.uis.BannerIndicator;

import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;

public class SpanlishActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private int[] images;
    private ArrayList<View> mViews;
    private Button btnStartExper;
    private BannerIndicator indicator;
    private static final int ANIM_DURATION = 320;
    private PagerAdapter mPagerAdapter;
    /**
     * Last scroll state from onPageScrollStateChanged, which onPageSelected reads.
     */
    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spanlish);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        btnStartExper = (Button) findViewById(R.id.btn_start_exper);
        indicator = (BannerIndicator) findViewById(R.id.banner);
        btnStartExper.setOnClickListener(this);

        images = new int[]{
                R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03};

        indicator.setPages(images.length);//设置图片轮播的个数
        mViews = new ArrayList<View>();

        // Builds one ImageView per drawable, using the drawable as its background, and hands them
        // to the adapter in this order.
        for (int image : images) {
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setBackgroundResource(image);
            mViews.add(imageView);
        }
        mPagerAdapter = new SpanlishPagerAdapter(mViews);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        mState = state;

    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Passes the fractional offset so the indicator follows the finger during a swipe.
        indicator.setPageScrollOffset(position, positionOffset);

    }


    @Override
    public void onPageSelected(int position) {

        // The button only changes while the pager is settling, which is after a swipe is released.
        if (mState == ViewPager.SCROLL_STATE_SETTLING) {

            if (position == images.length - 1) {
                if (btnStartExper.getVisibility() != View.VISIBLE) {
                    showButton(btnStartExper);
                }
            } else {
                if (btnStartExper.getVisibility() == View.VISIBLE) {
                    hideButton(btnStartExper);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clearing isNewFirst_1 marks the welcome screens as seen before any navigation.
        SPUtils.put(this, "isNewFirst_1", false);
        Class clazz = null;
        Intent intent = new Intent();
        //判断是否为新登录的用户
        boolean isNewLogin = (Boolean) SPUtils.get(this, "isNewLogin", false);
        // New logins go to MainActivity after UserHeadIconUtils.doRandom runs; everyone else goes
        // to SMSLoginActivity.
        if (isNewLogin) {
            clazz = MainActivity.class;
            UserHeadIconUtils.newInstance(this).doRandom();
        } else {
            clazz = SMSLoginActivity.class;
        }
        intent.setClass(this, clazz);
        startActivity(intent);
        finish();
    }

    private void showButton(final View btn) {
        btn.setVisibility(View.VISIBLE);
        // Scales from 0 through a 10% overshoot to full size on both axes over 320 ms.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(btn, "scaleX", 0f, 1.1f, 1.0f);
        scaleAnimX.setDuration(ANIM_DURATION);
        scaleAnimX.start();
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(btn, "scaleY", 0f, 1.1f, 1.0f);
        scaleAnimY.setDuration(ANIM_DURATION);
        scaleAnimY.start();
    }

    /**
     * Blocks a second hide animation from starting while one is still running.
     */
    private boolean isStart;

    private void hideButton(final View btn) {
        if (!isStart) {
            isStart = true;
            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(btn, "scaleX", 1.0f, 1.1f, 0f);
            scaleAnimX.setDuration(ANIM_DURATION);
            scaleAnimX.start();
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(btn, "scaleY", 1.0f, 1.1f, 0f);
            scaleAnimY.setDuration(ANIM_DURATION);
            scaleAnimY.start();
            // The button turns INVISIBLE after 200 ms (320 - 120), before the shrink finishes, and
            // the guard is then released.
            btn.postDelayed(() -> {
                btn.setVisibility(View.INVISIBLE);
                isStart = false;
            }, ANIM_DURATION - 120);
        }
    }

}
