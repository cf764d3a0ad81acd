package com.zendatro.intf;

/**
 * Result of an AccountInlet request: the "state" the server answered, an HTTP failure code, or no
 * network.
 */
public interface OnAccountResultListener {
    void onAccountResultSuccess(int state);

    void onAccountResultFail(int code);

    void onAccountNetError();
}
