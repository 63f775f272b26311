/*
 * Returns the same stored array on every invoke, so each reader of the body gets that one array.
 */
package com.heytap.nearx.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies a response body that was already read.
 */
final class BodyBytesProvider extends Lambda<byte[]> implements Function0<byte[]> {
    private final byte[] bytes;

    BodyBytesProvider(byte[] bytes) {
        super(0);
        this.bytes = bytes;
    }

    @Override
    public final byte[] invoke() {
        return bytes;
    }
}
