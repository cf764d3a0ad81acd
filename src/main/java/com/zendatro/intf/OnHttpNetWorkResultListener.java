package com.zendatro.intf;

import com.zendatro.net.HttpNetWorkResultBean;

public interface OnHttpNetWorkResultListener {
    void onResult(HttpNetWorkResultBean result);
}
