/*
 * Receives the outcome of a network request: its response, or an error with no details.
 */
package com.ixtavio.cmn.biz.ststrategy.listener;

import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;

public interface ResponseCallback {
    void onResponse(MixnetResponse response);

    void onError();
}
