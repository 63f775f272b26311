package com.ixtavio.cmn.an.crypt;

import java.net.URLEncoder;

/**
 * URL-encodes a text in the named charset; null or failure gives "".
 */
public final class Encoder {

    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (Exception e) {
            return "";
        }
    }
}
