/*
 * Callback with separate no-argument signals for a failed and a successful sync.
 */
package utils.interfaces;

public interface OnSyncResultListener {
    void onSyncResultFail();

    void onSyncResultSuc();
}
