/*
 * Supplies an empty response body. invoke allocates a fresh zero-length array on every call, and
 * INSTANCE is the shared provider.
 */
package com.heytap.nearx.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyBytesProvider extends Lambda<byte[]> implements Function0<byte[]> {
    public static final EmptyBytesProvider INSTANCE = new EmptyBytesProvider();

    @Override
    public final byte[] invoke() {
        return new byte[0];
    }

    EmptyBytesProvider() {
        super(0);
    }
}
