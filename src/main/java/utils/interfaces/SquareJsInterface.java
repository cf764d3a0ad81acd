/*
 * Connects a WebView page with SubSquarePageActivity in both directions. Methods annotated
 * @JavascriptInterface are called by page script and forward to the activity, doing nothing until
 * setActivity has supplied one. The other public methods call page functions by loading
 * javascript: URLs. Strings are embedded as single-quoted literals escaped by escapeJs, and images
 * as base64 PNG data URLs from bytesToBase64String.
 */
package utils.interfaces;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.SubSquarePageActivity;

import utils.common.LogUtils;

public class SquareJsInterface {
    private final WebView webView;

    /**
     * Null until setActivity is called. Each bridge method checks it, so page calls made earlier
     * are dropped.
     */
    private SubSquarePageActivity activity;

    public SquareJsInterface(WebView webView) {
        this.webView = webView;
    }

    public void setActivity(SubSquarePageActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void selectPhoto() {
        LogUtils.e("selectPhoto ", "selectPhoto  ..............");
        if (activity != null) {
            //调用android拍照或从相册里面选
            activity.showPhotoChooseDialog();
        }
    }

    @JavascriptInterface
    public void setShareParam(String txt, String picurl, String videourl) {
        if (activity != null) {
            // Bridge methods run on a WebView background thread, not the UI thread, so the share
            // layout is posted to the activity's UI thread. The log line below runs at once,
            // before the posted work.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showShareLayout(txt, picurl, videourl);
                }
            });
            LogUtils.e("share ", picurl + "..................share  .............." + videourl);
        }
    }

    @JavascriptInterface
    public void updateGoodNum(String videoID) {
        if (activity != null) {
            activity.updateGoodNum(videoID);
        }
    }

    @JavascriptInterface
    public void updateCommentNum(String workId) {
        if (activity != null) {
            activity.updateCommentNum(workId);
        }
    }

    @JavascriptInterface
    public void submitWorkSuccess() {
        if (activity != null) {
            activity.submitWorkSuccess();
        }
    }

    @JavascriptInterface
    public void showNoUserInfoDialog() {
        if (activity != null) {
            activity.showNoUserInfoDialog();
        }

    }

    @JavascriptInterface
    public void setIsSwipe(boolean isSwipe) {
        if (activity != null) {
            activity.setIsSwipe(isSwipe);
        }
    }

    /**
     * Builds a call such as javascript:setImage('data:image/png;base64,...'). The base64 alphabet
     * has no quote or backslash, so the payload needs no escaping, and null bytes give an empty
     * payload.
     */
    public void setImage(byte[] bmp){
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("javascript:")
                .append("setImage('")
                .append("data:image/png;base64,")
                .append(bytesToBase64String(bmp))
                .append("')");
        LogUtils.e("",stringBuffer.toString().length()+" "+stringBuffer.toString()+" ");
        webView.loadUrl(stringBuffer.toString());
    }

//    将byte[]转成base64的String
    String bytesToBase64String(byte[] data) {
        if(data==null){
            return "";
        }
        try {
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so 100 bytes
            // give 136 characters with two breaks. Removing them keeps the literal on one line,
            // where a raw newline would end the JS string.
            byte[] b = Base64.encode(data, Base64.DEFAULT);
            return new String(b,"UTF-8").replace("\n","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

//    转义后放入单引号字符串字面量
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; for example, it's becomes it\'s. A null input returns null, which append
        // and concatenation write as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

//    第三方平台分享功能
    public void  onShareCancel(){
        webView.loadUrl("javascript:onShareCancel()");
    }

    public void  onShareComplete(){
        webView.loadUrl("javascript:onShareComplete()");
    }

    public void onShareError(){
        webView.loadUrl("javascript:onShareError()");
    }

//    设置首页视频站空白账户信息
    public void setAccInfo(String accId,byte[] img,String nickName,int sex){
        StringBuffer stringBuffer=new StringBuffer();

        stringBuffer.append("javascript:")
                .append("setAccInfo('")
                .append(escapeJs(accId))
                .append("','")
                .append("data:image/png;base64,")
                .append(bytesToBase64String(img))
                .append("','")
                .append(escapeJs(nickName))
                .append("','")
                .append(sex)
                .append("')");
        webView.loadUrl(stringBuffer.toString());
    }

    /**
     * 赞+1
     * @param work_id
     */
    public void updateGoodNumByWorkId(String work_id) {
        // work_id is escaped so that a quote in it cannot end the literal early.
        webView.loadUrl("javascript:updateGoodNumByWorkId('"+escapeJs(work_id)+"')");
    }
    /**
     * 评论+1
     * @param work_id
     */
    public void updateCommentNumByWorkId(String work_id) {
        webView.loadUrl("javascript:updateCommentNumByWorkId('"+escapeJs(work_id)+"')");
    }

    public void userInfoHasSet() {
        webView.loadUrl( "javascript:userInfoHasSet()");//通知webview用户信息保存完成
    }

    public void closeVideo() {
        webView.loadUrl("javascript:closeVideo()");
    }
}
