package com.zendatro.API;

/**
 * Receives, on the main thread, the answers of the calls made with sync = false.
 */
public interface HttpAsyncCallBack {
    /**
     * @param call   the call name, e.g. "list" for dev("list", ...)
     * @param result what the server answered
     */
    void onHttpResult(String call, CSSResult<Integer, ?> result);
}
