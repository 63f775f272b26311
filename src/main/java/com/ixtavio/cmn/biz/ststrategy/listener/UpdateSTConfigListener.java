/*
 * Tells how a config update ended: updated, no update needed, or failed.
 */
package com.ixtavio.cmn.biz.ststrategy.listener;

public interface UpdateSTConfigListener {
    void onSuccess();

    void onNotNeedUpdate();

    void onFail();
}
