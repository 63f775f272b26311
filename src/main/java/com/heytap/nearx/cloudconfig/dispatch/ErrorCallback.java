/*
 * Single-method callback through which a failure's Throwable is delivered.
 */
package com.heytap.nearx.cloudconfig.dispatch;

public interface ErrorCallback {
    void onError(Throwable e);
}
