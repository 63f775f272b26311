/*
 * Creates caches and loaders that all share one ConcurrentHashMap owned by the manager. newCache
 * returns a ListCache view whose has, get, put and remove go straight to that map through
 * getCache. newLoader and newCachedLoader each wrap a fresh view around the caller's loader
 * function and hand over the manager's executor. Because every view reads the same map, two
 * loaders from one manager that use the same key see and overwrite each other's entries. Instances
 * are built through Companion.create.
 */
package com.heytap.cache;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class CacheManager<T> implements CacheFactory<T> {
    private static short[] ENCODED = {5369, 5373, 5357, 5370, 5361, 5321, 5355, 5372, 5345, 5351, 5350, 3410, 3397, 3409,
            3413, 3397, 3411, 3412, 3425, 3395, 3412, 3401, 3407, 3406};
    public static final Companion INSTANCE = new Companion((byte) 0);
    /**
     * Keyed by the strings given to withKey; a concurrent map is used because load can also run on
     * executor threads through loadInBackground.
     */
    private final ConcurrentHashMap<String, List<T>> cache;
    private final ExecutorService executor;

    @Override
    public final ListStore<T> newLoader(Function0<? extends List<? extends T>> loader) {
        Intrinsics.checkParameterIsNotNull(loader, decode(11, 24, 3360));
        // The new view is backed by this manager's shared map, not by a map of its own.
        return new CacheLoader(newCache(), loader, this.executor);
    }

    @Override
    public final ListLoader<T> newCachedLoader(Function0<? extends List<? extends T>> loader) {
        Intrinsics.checkParameterIsNotNull(loader, decode(0, 11, 5256));
        // The same shared-map view, wrapped in CachedListLoader instead of CacheLoader.
        return new CachedListLoader(newCache(), loader, this.executor);
    }

    private CacheManager(ExecutorService executor2) {
        this.executor = executor2;
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * The byte argument only selects this public overload; its value is ignored.
     */
    public CacheManager(ExecutorService executorService, byte b) {
        this(executorService);
    }

    @Override
    public final ListCache<T> newCache() {
        return new ListCache<T>() {
            // Used only for this view's null-check labels; the decode below reads this array, not
            // the outer ENCODED.
            private final short[] encoded = {7479, 7481, 7461, 9735, 9730, 9751, 9730, 1980, 1970, 1966, 8538, 8532,
                    8520, 7858, 7868, 7840};

            @Override
            public final boolean has(String key) {
                Intrinsics.checkParameterIsNotNull(key, decode(7, 10, 2007));
                // Only presence is checked, so a key stored with any list, even an empty one,
                // counts as present.
                return CacheManager.getCache(CacheManager.this).containsKey(key);
            }

            @Override
            public final void remove(String key) {
                Intrinsics.checkParameterIsNotNull(key, decode(13, 16, 7897));
                CacheManager.getCache(CacheManager.this).remove(key);
            }

            @Override
            public final List<T> get(String key) {
                Intrinsics.checkParameterIsNotNull(key, decode(10, 13, 8497));
                // The stored list reference is returned as it was put, so changes made to it show
                // up in later gets.
                List list = (List) CacheManager.getCache(CacheManager.this).get(key);
                // A missing key yields EmptyList.INSTANCE instead of null.
                return list == null ? (List) EmptyList.INSTANCE : list;
            }

            @Override
            public final void put(String key, List<? extends T> list) {
                Intrinsics.checkParameterIsNotNull(key, decode(0, 3, 7516));
                Intrinsics.checkParameterIsNotNull(list, decode(3, 7, 9827));
                // Replaces any list already stored under the key. Empty lists are accepted here;
                // it is CacheLoader that skips storing them.
                CacheManager.getCache(CacheManager.this).put(key, list);
            }

            // XOR-decodes a slice of this class's encoded table.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        };
    }

    /**
     * Static accessor that gives the anonymous ListCache in newCache its path to the private map.
     */
    public static final ConcurrentHashMap getCache(CacheManager manager) {
        return manager.cache;
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    public static final class Companion {
        private static short[] ENCODED = {2233, 2212, 2233, 2239, 2217, 2216, 2227, 2222};

        private Companion() {
        }

        /**
         * The only way shown to build a manager, because the one-argument constructor is private;
         * every loader created later receives this executor unchanged.
         */
        public static <T> CacheFactory<T> create(ExecutorService executor) {
            Intrinsics.checkParameterIsNotNull(executor, decode(0, 8, 2268));
            return new CacheManager<>(executor, (byte) 0);
        }

        public Companion(byte b) {
            this();
        }

        // XOR-decodes a slice of the encoded table.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}
