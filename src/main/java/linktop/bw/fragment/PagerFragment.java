/*
 * Hosts a WebView that loads the web_url argument with JavaScript and zoom enabled, shows loading
 * progress, and handles links clicked inside it. http, https and file links stay in the WebView,
 * and tel links ask before calling. Each finished page is reported to an optional
 * OnPageChangeListener. Back handling through onKeyDown or goBack steps back through web history
 * when needGoBack is set, and otherwise closes the host through the MoreSetActivity captured in
 * onAttach.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendatro.jdkids.R;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.BaseDialog;

import utils.common.TelUtils;
import utils.interfaces.OnPageChangeListener;

public class PagerFragment extends BaseFragment {
    private String webUrl;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private OnPageChangeListener pageChgListener;
    private MoreSetActivity moreSetActivity;
    private boolean needGoBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MoreSetActivity host is kept; goBack calls finishActivity on it, so back handling
        // relies on that host.
        if (activity instanceof MoreSetActivity) {
            moreSetActivity = (MoreSetActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them webUrl stays null and needGoBack false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            webUrl = bundle.getString("web_url", "");
            needGoBack = bundle.getBoolean("needGoBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressWeb);
        mWebView = (WebView) view.findViewById(R.id.webView);
        initWebSettings();
        mWebView.loadUrl(webUrl);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
    }

    /**
     * Not a framework override: the host must forward key events here. Only the back key is
     * handled.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
    }

    /**
     * With needGoBack, back steps through page history until none is left and then closes; without
     * it, back closes right away.
     */
    public void goBack() {
        if (needGoBack) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                moreSetActivity.finishActivity();
            }
        } else {
            moreSetActivity.finishActivity();
        }
    }

    /**
     * Returns false before the view is created, while mWebView is still null.
     */
    public boolean canGoBack(){
        if(mWebView != null){
            return mWebView.canGoBack();
        }
        return false;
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
    public void onDestroy() {
        super.onDestroy();
    }

    public void addOnPageChangeListener(OnPageChangeListener pageChgListener) {
        this.pageChgListener = pageChgListener;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These schemes are loaded in this same WebView rather than handed to another app.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("tel:")) {
                // The number is the URL minus its tel: prefix, and it is dialed only after the
                // user confirms.
                final String str = url.replace("tel:", "");
                final BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setTitle(R.string.comment);
                dialog.setMessage("确定要拨打客服电话吗？");
                dialog.setPositiveButton(v -> {
                    TelUtils.callToWatch(getActivity(), str);
                    dialog.dismiss();
                });
                dialog.setNegativeButton(null);
            }
            // Returning true stops the WebView from loading the URL itself, so tel links and any
            // other scheme never load as pages.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The listener is optional and receives the URL of each finished page.
            if (pageChgListener != null) {
                pageChgListener.onPageChanged(url);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden and sets
            // its progress, so a new page load brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);//设置进度值
            }
        }
    }
}
