/*
 * Callback invoked when device info download is done, carrying a message string.
 */
package utils.interfaces;

public interface OnDevInfoDownLoadLitener {
    void downLoadDevInfoDone(String msg);
}
