/*
 * Drives a WebView for the square pages and passes app events on to the SquareJsInterface bridge.
 * init must run first, because every other method uses mWebView or squareJsInterface without a
 * check. getUrl is the one exception: it tolerates a missing view. The remaining methods are thin
 * forwards to the view or the bridge.
 */
package linktop.bw.controller;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import linktop.bw.activity.SubSquarePageActivity;

import utils.interfaces.SquareJsInterface;

public class SquareController {

    private WebView mWebView;
    private SquareJsInterface squareJsInterface;

    public void init(WebView webView) {
        this.mWebView = webView;
        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled, and a fixed user agent lets the pages recognise the app.
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString("Android_Square_Linktop");
        squareJsInterface = new SquareJsInterface(webView);
        // Pages reach the bridge under the name androidSquareInterface, so renaming it breaks
        // their scripts.
        mWebView.addJavascriptInterface(squareJsInterface, "androidSquareInterface");
    }

    public void loadWeb(String url) {
        // Passing true also clears the disk cache, so each load fetches the page again.
        mWebView.clearCache(true);
        mWebView.loadUrl(url);
    }

    /**
     * Returns true when the view consumed the back action, and false so the caller can handle it
     * itself.
     */
    public boolean goBackWeb() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void webViewClear() {
        mWebView.clearHistory();
        mWebView.clearView();
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }

    public void setImage(byte[] bitmap) {
        squareJsInterface.setImage(bitmap);
    }

    public void onShareCancel() {
        squareJsInterface.onShareCancel();
    }

    public void onShareComplete(){
        squareJsInterface.onShareComplete();
    }

    public void onShareError(){
        squareJsInterface.onShareError();
    }

    public void setAcc(String acc, byte[] bytes,int cloudCenterOfBearIns){
        // The platform label "Android" is passed with the account details.
        squareJsInterface.setAccInfo(acc,bytes,"Android", cloudCenterOfBearIns);
    }

    public String getUrl(){
        // Returns "" rather than null when there is no view or no page loaded yet.
        if (mWebView!=null){
            String url = mWebView.getUrl();
            if (url!=null){
                return url;
            }
        }
        return "";
    }

    public void reload() {
        mWebView.reload();
    }

    public void setActivity(SubSquarePageActivity subSquarePageActivity) {
        squareJsInterface.setActivity(subSquarePageActivity);
    }

    public void updateGoodNumByWorkId(String workId) {
        squareJsInterface.updateGoodNumByWorkId(workId);
    }

    public void updateCommentNumByWorkId(String updateWorkId) {
        Log.wtf("updateCommentNumByWorkId", "updateWorkId:"+updateWorkId);
        squareJsInterface.updateCommentNumByWorkId(updateWorkId);
    }

    public void userInfoHasSet() {
        squareJsInterface.userInfoHasSet();
    }

    public void closeVideo() {
        squareJsInterface.closeVideo();
    }
}
