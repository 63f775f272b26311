/*
 * Adds no methods; it is ErrorCallback under another type name.
 */
package com.heytap.nearx.cloudconfig.dispatch;

public interface ErrorListener extends ErrorCallback {
}
