/*
 * A handle whose dispose call ends a subscription.
 */
package com.heytap.nearx.cloudconfig.dispatch;

public interface Subscription {
    void dispose();
}
