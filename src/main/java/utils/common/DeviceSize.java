/*
 * Reports screen size and density from the application's display metrics, converts dp to pixels,
 * sets a view's width or height as a fraction of a given maximum, and measures a view's natural
 * size. The metrics are read once in the constructor and reused by every instance method.
 */
package utils.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class DeviceSize {

	private Context mContext;
	private DisplayMetrics displayMetrics;
	/**
	 * Index constants into the array returned by getViewMeasure: [0] is height, [1] is width.
	 */
	public static final int width = 1;
	public static final int height = 0;

	public DeviceSize(Context context) {
		this.mContext = context;
		Resources resources = mContext.getApplicationContext().getResources();
		displayMetrics = resources.getDisplayMetrics();
	}

	public int getDeviceWidth() {
		return this.displayMetrics.widthPixels;
	}

	public int getDeviceHeight() {
		return this.displayMetrics.heightPixels;
	}

	public void setViewWidth(View view, int maxValue, double seat) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The product is truncated, e.g. maxValue 1080 and seat 0.5 give 540; the view must
		// already have layout params.
		params.width = (int) (maxValue * seat);
		view.setLayoutParams(params);
	}

	public void setViewHeight(View view, int maxValue, double seat) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (maxValue * seat);
		view.setLayoutParams(params);
	}

	public int getValue(int dp) {
		// Truncates toward zero, e.g. 10 dp at density 2.75 gives 27, not 28.
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

	public float getDensity() {
		return this.displayMetrics.density;
	}
	
	public static int[] getViewMeasure(View view){
		int[] measuredWH = new int[2];

		// Size 0 with UNSPECIFIED puts no limit on the view, so the measured values are its wanted
		// size.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		measuredWH[height] = view.getMeasuredHeight();
		measuredWH[width] = view.getMeasuredWidth();
		
		return measuredWH;
	}
}
