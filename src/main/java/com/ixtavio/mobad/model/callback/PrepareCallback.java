package com.ixtavio.mobad.model.callback;

/**
 * Whether a deep link could be prepared.
 */
public interface PrepareCallback {

    void onSuccess();

    void onFail(String reason);
}
