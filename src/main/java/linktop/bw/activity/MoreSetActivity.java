/*
 * Hosts one settings screen chosen by the int extra EXTRA: -1 shows a web page in a PagerFragment
 * with the URL from WEB_URL, 1 the account and security screen, and 2 the about screen. The chosen
 * fragment is kept in a field, so the toolbar back button, hardware keys and activity results can
 * be routed to it. On the account screen, leaving with unsaved changes first asks whether to save
 * or discard them.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.AboutAppFragment;
import linktop.bw.fragment.AccAndSecFragment;
import linktop.bw.fragment.PagerFragment;
import linktop.bw.uis.BaseDialog;

public class MoreSetActivity extends BaseActivity {

	public final static int EXTRA_OTHER_WEB = -1;
	public final static String WEB_TITLE = "web_title";
	public final static String WEB_URL = "web_url";

	public final static String EXTRA = "extra";
	/**
	 * Result code set by finishAndUpdateMainAct, so the caller can tell it should refresh.
	 */
	public static final int UPDATE_INTERAC_SQUAR = 733;

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_more_set);
		String titleStr = "";
		Intent intent = getIntent();
		// A missing extra gives 0, which matches no case: no fragment is added and the title stays
		// empty.
		int extra = intent.getIntExtra(EXTRA, 0);
		switch (extra) {
			case EXTRA_OTHER_WEB:
				titleStr = intent.getStringExtra(WEB_TITLE);
				String url = intent.getStringExtra(WEB_URL);
				fragment = new PagerFragment();
				Bundle bundle = new Bundle();
				bundle.putString(WEB_URL, url);
				bundle.putBoolean("needGoBack", true);
				fragment.setArguments(bundle);
				break;
			case 1:
				titleStr = getString(R.string.accAndSecurity);
				fragment = new AccAndSecFragment();
				break;
			case 2:
				titleStr = getString(R.string.about);
				fragment = new AboutAppFragment();
				break;
		}
		if (fragment != null) {
			reContent(fragment);
		}
		initToolBar(titleStr, extra);
	}

	private void initToolBar(String title, int extra) {

		View.OnClickListener listener;
		// On the account screen, back checks for unsaved changes. On the web screen, it calls the
		// fragment's goBack. Every other screen uses the base class's default listener.
		if (extra == 1) {
			listener = getAccAndSecBackListener();
		} else {
			if (fragment != null && (fragment instanceof PagerFragment)) {
				listener = getPagerGoBackListener();
			} else {
				listener = getDefaultClickListener(this);
			}
		}

		setToolbar(-1, -11, "default", listener);
		setToolbar(0, 0, title, null);
	}

	private View.OnClickListener getPagerGoBackListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands going back to the web fragment; this listener never finishes the activity
				// itself.
				if (fragment instanceof PagerFragment) {
					((PagerFragment) fragment).goBack();
				}
			}
		};
	}

	private View.OnClickListener getAccAndSecBackListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccAndSecFragment accAndSecFragment = null;
				if (fragment instanceof AccAndSecFragment) {
					accAndSecFragment = (AccAndSecFragment) fragment;
					boolean changeInfo = accAndSecFragment.getChangeInfo();
					// Unsaved changes open the save or discard dialog instead of closing.
					if (changeInfo) {
						showExistDilog();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		};
	}

	private void reContent(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace puts the fragment into R.id.container in place of whatever was there.
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This applies when account changes are pending or the web fragment is shown. The method
		// then returns false without calling super, so the activity's default key handling does
		// not run. The web fragment receives every key, not only back.
		if (fragment != null && (fragment instanceof AccAndSecFragment)) {
			AccAndSecFragment fragment1 = (AccAndSecFragment) this.fragment;
			boolean isChanged = fragment1.getChangeInfo();
			if (isChanged) {
				showExistDilog();
				return false;
			}
		} else if (fragment != null && (fragment instanceof PagerFragment)) {
			((PagerFragment) fragment).onKeyDown(keyCode, event);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExistDilog() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage(R.string.saveChangeInfo);
		// Discarding finishes the activity without saving.
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AccAndSecFragment) fragment).saveAccountInfo();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on, so the hosted fragment can handle requests it started.
		fragment.onActivityResult(requestCode, resultCode, data);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	public void finishActivity() {
		finish();
	}

	public void finishAndUpdateMainAct() {
		setResult(UPDATE_INTERAC_SQUAR);
		finish();
	}
}
