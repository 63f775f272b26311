/*
 * Gives read access to offline resources through an OfflineResourceManager, which the constructor
 * builds from a context, a non-empty access key and a root directory. hasEntry and openStream
 * delegate to that store until close is called. After close, both throw RuntimeException.
 */
package com.bytedance.sdk.openadsdk.preload.falconx.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.resource.OfflineResourceManager;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfflineResourceLoader {

    // Strings are stored XOR-encoded and decoded on use.
    private static short[] encodedStrings = {1251, 1268, 1250, 1219, 1278, 1278, 1253, 1237, 1272, 1251, 1201, 1196,
            1196, 1201, 1279, 1252, 1277, 1277, 3656, 3658, 3658, 3660, 3674, 3674, 3593, 3650, 3660, 3664, 3593, 3660,
            3652, 3673, 3677, 3664, 4381, 4369, 4368, 4362, 4379, 4358, 4362, 4446, 4419, 4419, 4446, 4368, 4363, 4370,
            4370, 2070, 2084, 2083, 2062, 2087, 2087, 2093, 2088, 2095, 2084, 2156, 2087, 2080, 2093, 2082, 2094, 2095,
            1071, 1037, 1035, 1027, 1031, 1082, 1037, 1051, 1060, 1031, 1033, 1036, 1037, 1050, 1096, 1050, 1037, 1033,
            1036, 1041, 1096, 1052, 1031, 1096, 1028, 1031, 1033, 1036, 1092, 1096, 1038, 1025, 1028, 1037, 1106, 6108,
            6091, 6082, 6091, 6095, 6109, 6091, 6090, 6031, 1115, 1100, 1093, 1100, 1096, 1114, 1100, 1101, 1032};

    private OfflineResourceManager store;

    /**
     * Shared by close and the two lookup methods. It is atomic, so a close on one thread is seen
     * by lookups on another.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);

    public boolean hasEntry(String path) throws Exception {
        if (closed.get()) {
            throw new RuntimeException(decodeString(110, 119, 1065));
        }
        return store.hasResource(path);
    }

    public InputStream openStream(String path) throws Exception {
        if (closed.get()) {
            throw new RuntimeException(decodeString(101, 110, 6062));
        }
        // The requested path is logged at debug level before the store opens it.
        GeckoLogger.debug(decodeString(49, 66, 2113), decodeString(66, 101, 1128), path);
        return store.openResource(path);
    }

    /**
     * Arguments are checked in the order context, access key, root. The first failure throws
     * RuntimeException before any store exists, and a null or empty key counts as missing.
     */
    public OfflineResourceLoader(Context context, String accessKey, File handlerRoot) {
        if (context == null) {
            throw new RuntimeException(decodeString(34, 49, 4478));
        }
        if (TextUtils.isEmpty(accessKey)) {
            throw new RuntimeException(decodeString(18, 34, 3625));
        }
        if (handlerRoot == null) {
            throw new RuntimeException(decodeString(0, 18, 1169));
        }
        store = new OfflineResourceManager(context, accessKey, handlerRoot);
    }

    public void close() throws Exception {
        // getAndSet makes close idempotent. Only the first caller sees false and closes the store;
        // repeated or concurrent later calls return without touching it.
        if (closed.getAndSet(true)) {
            return;
        }
        store.close();
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
