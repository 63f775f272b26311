package com.ss.android.download.client.config;

import java.util.Map;

/**
 * The host's HTTP requester for the library's tracking calls.
 */
public interface NetworkRequester {

    void request(String method, String url, Map<String, String> params, Callback callback);

    /** Told of the request's result; the library passes none. */
    interface Callback {
    }
}
