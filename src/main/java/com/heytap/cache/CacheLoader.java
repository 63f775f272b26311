/*
 * Wraps a list-producing function with a keyed ListCache so that repeated loads can be answered
 * from the cache. A caller configures the instance with withKey and withCondition, which change
 * this object and return it for chaining. The caller then calls load directly, or loadInBackground
 * to run load on the executor. load chooses between the cache and the loader from the key and the
 * condition. A result reaches the cache only when a key is set and the loaded list is non-empty.
 */
package com.heytap.cache;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CacheLoader<T> implements ListStore<T> {
    /**
     * Read only through decode; each call takes the slice from start up to end and XORs every
     * entry with that call's key.
     */
    private static short[] ENCODED = {691, 676, 688, 692, 676, 690, 693, 642, 672, 674, 681, 676, 6972, 6974, 6972, 6967,
            6970, 6940, 6960, 6957, 6970, 3542, 3521, 3541, 3537, 3521, 3543, 3536, 3557, 3527, 3536, 3533, 3531, 3530,
            6174, 6147, 6174, 6168, 6158, 6159, 6164, 6153, 5307, 5286, 5294, 5303, 5292, 5307, 5279, 5309, 5290, 5303,
            5297, 5296, 4570, 4564, 4552, 194, 213, 193, 197, 213, 195, 196, 243, 209, 211, 216, 213};
    private static String label;
    public static final Companion INSTANCE;
    /**
     * Null until withCondition is called; while it is null, load never forces a reload.
     */
    private Function0<Boolean> condition;
    private ExecutorService executor;
    /**
     * An empty string means no key: load then neither reads from nor writes to the store.
     */
    private String key;
    private final Function0<List<T>> loader;
    private final ListCache<T> store;

    @Override
    public final ListStore<T> withKey(String key2) {
        Intrinsics.checkParameterIsNotNull(key2, decode(54, 57, 4529));
        this.key = key2;
        return this;
    }

    /**
     * Every branch of load checks this, so calling withKey with an empty string turns caching off
     * again.
     */
    private boolean hasKey() {
        return this.key.length() > 0;
    }

    public CacheLoader(ListCache<T> store2, Function0<? extends List<? extends T>> loader2, ExecutorService executor2) {
        Intrinsics.checkParameterIsNotNull(store2, decode(12, 21, 7007));
        Intrinsics.checkParameterIsNotNull(loader2, decode(21, 34, 3492));
        Intrinsics.checkParameterIsNotNull(executor2, decode(34, 42, 6267));
        this.store = store2;
        // The unchecked cast only narrows the wildcard type so that invoke results can be used as
        // List<T>.
        this.loader = (Function0<List<T>>) (Function0) loader2;
        this.executor = executor2;
        // Starts unkeyed, so a fresh instance returns an empty list from load until a key or a
        // true condition is supplied.
        this.key = "";
    }

    @Override
    public final List<T> load() {
        // A condition that returns true forces a reload. The result is read back from the store,
        // so an empty reload returns the earlier cached list. Without a key the loaded list is returned.
        Function0<Boolean> condition2 = this.condition;
        if (condition2 != null && condition2.invoke().booleanValue()) {
            List<T> list2 = this.loader.invoke();
            if (hasKey() && !list2.isEmpty()) {
                this.store.put(this.key, list2);
            }
            return hasKey() ? this.store.get(this.key) : list2;
        }
        // No forced reload: a cached entry is returned without calling the loader.
        if (hasKey() && this.store.has(this.key)) {
            return this.store.get(this.key);
        }
        // On a cache miss the loader runs once and only a non-empty result is stored; an empty
        // result leaves the key absent, so this call returns the store's empty list and the next
        // load calls the loader again.
        if (hasKey() && !this.store.has(this.key)) {
            List<T> list = this.loader.invoke();
            if (hasKey() && !list.isEmpty()) {
                this.store.put(this.key, list);
            }
            return this.store.get(this.key);
        }
        // Reached only when there is no key and no condition returned true; the loader is not
        // invoked.
        return (List) EmptyList.INSTANCE;
    }

    @Override
    public final void loadInBackground() {
        // The list that load returns is discarded here, so a background run shows its effect only
        // through the store on a later load.
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                CacheLoader.this.load();
            }
        });
    }

    @Override
    public final ListStore<T> withCondition(Function0<Boolean> condition2) {
        Intrinsics.checkParameterIsNotNull(condition2, decode(42, 54, 5342));
        this.condition = condition2;
        return this;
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
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    static {
        label = decode(57, 69, 176);
        INSTANCE = new Companion((byte) 0);
        label = decode(0, 12, 705);
    }
}
