package com.zendatro.net;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.LTConfig;
import com.zendatro.intf.OnHttpNetWorkResultListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Posts one account request (registration check, register, lost / new password) to the account
 * endpoint of the token host, and reports the answer to the listener on the main thread.
 */
public class HttpNetWorkAsync extends AsyncTask<Void, Void, HttpNetWorkResultBean> {
    private final String endpoint;
    private final TreeMap<String, String> params;
    private final boolean isObject;
    private final OnHttpNetWorkResultListener listener;

    /**
     * @param isObject true sends the parameters as one JSON object, false as a form
     */
    public HttpNetWorkAsync(Context context, String endpoint, TreeMap<String, String> params,
                            boolean isObject, OnHttpNetWorkResultListener listener) {
        this.endpoint = endpoint;
        this.params = params;
        this.isObject = isObject;
        this.listener = listener;
    }

    @Override
    protected HttpNetWorkResultBean doInBackground(Void... voids) {
        try {
            byte[] body;
            String type;
            if (isObject) {
                body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                body = HttpRequest.form(params).getBytes(StandardCharsets.UTF_8);
                type = "application/x-www-form-urlencoded";
            }
            HttpRequest r = HttpRequest.send("POST", HttpRequest.url(LTConfig.GET_TOKEN_HOST, endpoint),
                    null, type, body, HttpRequest.TIMEOUT);
            return new HttpNetWorkResultBean(r.code, r.text());
        } catch (Exception e) {
            return new HttpNetWorkResultBean(-1, null);
        }
    }

    @Override
    protected void onPostExecute(HttpNetWorkResultBean result) {
        if (listener != null) listener.onResult(result);
    }
}
