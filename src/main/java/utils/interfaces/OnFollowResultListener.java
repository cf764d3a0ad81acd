/*
 * Callback for follow results: a success message, a request's name, src and app_code, or failure.
 */
package utils.interfaces;

public interface OnFollowResultListener {
    void onFollowSuccess(String msg);
    void onFollowRequestSuccess(String name, String src, String app_code);
    void onFollowRequestFail();
}
