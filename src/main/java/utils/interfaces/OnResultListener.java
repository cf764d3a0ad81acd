/*
 * General callback carrying an integer result code and a message string.
 */
package utils.interfaces;

public interface OnResultListener {
    void onResult(int code, String msg);
}
