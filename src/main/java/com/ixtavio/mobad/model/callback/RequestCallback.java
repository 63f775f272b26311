package com.ixtavio.mobad.model.callback;

import com.ixtavio.mobad.model.data.AdData;

/**
 * The result of an ad request: the server's code (10000 is success) and the ads.
 */
public interface RequestCallback {

    void onResult(int code, String msg, AdData adData, Object... args);
}
