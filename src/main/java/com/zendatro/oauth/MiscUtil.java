package com.zendatro.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MiscUtil {

    /**
     * The bare phone number of an account id: "jdbb_13800000001@host" gives "13800000001". The
     * mail domain and everything up to the last "_" are dropped; null gives "".
     */
    public static String getNumber(String account) {
        if (account == null) return "";
        int at = account.indexOf('@');
        String s = at >= 0 ? account.substring(0, at) : account;
        return s.substring(s.lastIndexOf('_') + 1);
    }

    /**
     * URL-encodes a value (UTF-8) so it can go into a query string.
     */
    public static String encodeURL(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
