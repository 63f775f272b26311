/*
 * Transform passed to joinToString in CoreEntityStore.buildSelection, turning each key into its
 * column fragment.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Turns each selection key into its column fragment by prefixing it.
 */
final class KeyPrefixer extends Lambda implements Function1 {
    // XOR-encoded string table, read through decode()
    private static short[] ENCODED = {25248, 25277, 25165, 25160, 25181, 25160};
    /**
     * Stateless shared instance, so callers don't allocate a new function each time.
     */
    public static final KeyPrefixer INSTANCE = new KeyPrefixer();

    KeyPrefixer() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkParameterIsNotNull(str, decode(0, 2, 25289));
        // A null key throws at the check above. Otherwise the key is appended after a fixed
        // four-character prefix decoded from ENCODED.
        return decode(2, 6, 25129).concat(String.valueOf(str));
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
