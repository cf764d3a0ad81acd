package com.zendatro.API;

/**
 * The answer of one cloud call: a status (the HTTP status the server gave, -1 when the server
 * could not be reached) and the body, as text, a flag or bytes depending on the call.
 */
public class CSSResult<K, V> {
    private final K status;
    private final V resp;

    public CSSResult(K status, V resp) {
        this.status = status;
        this.resp = resp;
    }

    public K getStatus() {
        return status;
    }

    public V getResp() {
        return resp;
    }

    @Override
    public String toString() {
        return "CSSResult[" + status + ", " + resp + "]";
    }
}
