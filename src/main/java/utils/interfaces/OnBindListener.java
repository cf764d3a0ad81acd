/*
 * Callback for two binding choices: by account ID with a nickname, or by QR code.
 */
package utils.interfaces;

public interface OnBindListener {
    void onBindByID(String accountID, String nikeName);
    void onBindByQrCode();
}
