/*
 * A single callback that receives an error message with its cause.
 */
package com.heytap.nearx.cloudconfig.api;

public interface ConfigErrorReporter {
    void onError(String message, Throwable throwable);
}
