// Stand-in for the AMap SDK's AMapException (com.amap.api.services.core): a failed search.
// The success code 1000 is what the app's search callbacks check for.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The code a successful search reports to its listener. */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** This stand-in's code for a query it cannot answer (no point, or coordinates out of range). */
    public static final int CODE_AMAP_INVALID_PARAMETER = 1901;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
