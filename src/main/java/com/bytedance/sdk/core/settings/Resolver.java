/*
 * Single-method contract for turning one address string into another.
 */
package com.bytedance.sdk.core.settings;

public interface Resolver {
    String resolve(String address);
}
