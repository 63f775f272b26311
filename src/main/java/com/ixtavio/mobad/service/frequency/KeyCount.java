/*
 * Immutable pair of a string key and an integer count.
 */
package com.ixtavio.mobad.service.frequency;

public final class KeyCount {
    public final String key;
    public final int count;

    public KeyCount(String k, int c) {
        key = k;
        count = c;
    }
}
