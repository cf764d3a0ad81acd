package com.zendatro.net;

/**
 * HTTP status (-1 when the server could not be reached) and body text of one request.
 */
public class HttpNetWorkResultBean {
    private final int resultHttpCode;
    private final String resultRespone;

    public HttpNetWorkResultBean(int resultHttpCode, String resultRespone) {
        this.resultHttpCode = resultHttpCode;
        this.resultRespone = resultRespone;
    }

    public int getResultHttpCode() {
        return resultHttpCode;
    }

    public String getResultRespone() {
        return resultRespone;
    }
}
