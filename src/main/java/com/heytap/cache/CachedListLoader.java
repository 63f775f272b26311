/*
 * Loads a list through a fetch function while keeping the result in a ListCache under a string
 * key. load checks an optional staleness test first, then a cache hit, and only then calls the
 * fetcher; withKey sets the key and returns the same loader for chaining. loadAsync runs the same
 * load on the injected executor. The key starts as an empty string, and an empty key turns off
 * both cache reads and cache writes.
 */
package com.heytap.cache;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class CachedListLoader<T> implements ListLoader<T> {
   private String key;
   private Function1<? super List<? extends T>, Boolean> isStale;
   private Function0<Unit> onClear;
   private final ListCache<T> cache;
   private static String label;
   private final Function0<List<T>> fetcher;
   private static short[] ENCODED = {5265, 5300, 5281, 5300, 5303, 5300, 5286, 5296, 5270, 5300, 5302, 5309, 5296, 5273,
         5306, 5300, 5297, 5296, 5287, 5276, 5304, 5285, 5305, 5050, 5048, 5050, 5041, 5052, 5018, 5046, 5035, 5052,
         2415, 2411, 2427, 2412, 2407, 2399, 2429, 2410, 2423, 2417, 2416, 7025, 7020, 7025, 7031, 7009, 7008, 7035,
         7014, 4949, 4955, 4935, 6787, 6822, 6835, 6822, 6821, 6822, 6836, 6818, 6788, 6822, 6820, 6831, 6818, 6795,
         6824, 6822, 6819, 6818, 6837, 6798, 6826, 6839, 6827};
   private final ExecutorService executor;
   public static final CachedListLoader.Companion companion;

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)(ENCODED[start + index] ^ key);
      }

      return new String(chars);
   }

   @Override
   public final List<T> load() {
      String loadKey = this.key;
      Function1 stalePredicate = this.isStale;
      // The stale test runs on the cached value even when no key is set. A stale hit runs onClear,
      // drops the entry and returns EmptyList.INSTANCE without calling the fetcher.
      if (stalePredicate != null && ((Boolean)stalePredicate.invoke(this.cache.get(loadKey))).booleanValue()) {
         Function0<Unit> clearCallback = this.onClear;
         if (clearCallback != null) {
            clearCallback.invoke();
         }

         // With an empty key nothing is removed, but the empty list is still returned.
         if (loadKey.length() > 0) {
            this.cache.remove(loadKey);
         }

         return (List)EmptyList.INSTANCE;
      } else {
         // A hit is served only for a non-empty key; with key "" every call falls through to the
         // fetcher.
         if (loadKey.length() > 0 && this.cache.has(loadKey)) {
            return this.cache.get(loadKey);
         } else {
            // The fetcher runs on the calling thread, or on an executor thread when reached
            // through loadAsync.
            List<T> list = this.fetcher.invoke();
            // Empty results are never stored, so a fetch that returns an empty list is repeated on
            // the next load.
            if (loadKey.length() > 0 && !list.isEmpty()) {
               this.cache.put(loadKey, list);
            }

            return list;
         }
      }
   }

   @Override
   public final ListLoader<T> withKey(String key) {
      // Rejects null; an empty string is accepted and disables caching in load.
      Intrinsics.checkParameterIsNotNull(key, decode(51, 54, 4926));
      this.key = key;
      return this;
   }

   private final boolean hasKey() {
      CharSequence currentKey = this.key;
      return currentKey.length() > 0;
   }

   static {
      label = decode(54, 77, 6855);
      companion = new CachedListLoader.Companion((byte) 0);
      label = decode(0, 23, 5333);
   }

   /**
    * All three arguments are null-checked before any field is set.
    */
   public CachedListLoader(ListCache<T> cache, Function0<? extends List<? extends T>> fetcher, ExecutorService executor) {
      Intrinsics.checkParameterIsNotNull(cache, decode(23, 32, 5081));
      Intrinsics.checkParameterIsNotNull(fetcher, decode(32, 43, 2334));
      Intrinsics.checkParameterIsNotNull(executor, decode(43, 51, 6932));
      this.cache = cache;
      this.fetcher = (Function0<List<T>>)fetcher;
      this.executor = executor;
      // The key starts empty so the length checks in load always have a non-null string to test.
      this.key = "";
   }

   @Override
   public final void loadAsync() {
      // The loaded list is not handed anywhere; the only lasting effect is whatever load stores in
      // the cache.
      this.executor.execute(new Runnable() {
         @Override
         public final void run() {
            CachedListLoader.this.load();
         }
      });
   }

   public static final class Companion {
      public Companion(byte marker) {
         this();
      }

      private Companion() {
      }
   }
}
