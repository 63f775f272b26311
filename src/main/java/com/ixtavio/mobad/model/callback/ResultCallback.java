package com.ixtavio.mobad.model.callback;

/**
 * The tracker parameters of an install callback.
 */
public interface ResultCallback {

    void onResult(String uriParam, String downloadKey, String installSuccessUrl, String activateAppUrl);
}
