/*
 * Describes a factory for list caches and for loaders that sit in front of a fetch function. The
 * nested Companion builds factories by handing an ExecutorService to
 * CacheManager.Companion.create, either one the caller supplies or a new fixed pool.
 */
package com.heytap.cache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface CacheFactory<T> {
   ListStore<T> newLoader(Function0<? extends List<? extends T>> fetcher);

   ListLoader<T> newCachedLoader(Function0<? extends List<? extends T>> fetcher);

   ListCache<T> newCache();

   /**
    * Shared handle to the single Companion instance.
    */
   CacheFactory.Companion companion = CacheFactory.Companion.INSTANCE;

   public static final class Companion {
      private static short[] ENCODED = {3876, 3865, 3844, 3842, 3860, 3861, 3854, 3859, 3858, 3919, 3855, 3844, 3862, 3879, 3848, 3865, 3844, 3845, 3893, 3849, 3859, 3844, 3840, 3845, 3889, 3854, 3854, 3853, 3913, 3893, 3881, 3891, 3876, 3872, 3877, 3902, 3887, 3892, 3884, 3912, 5296, 5293, 5296, 5302, 5280, 5281, 5306, 5287};
      static final Companion INSTANCE = new Companion();

      private Companion() {
      }

      /**
       * Creates a new fixed pool of 5 threads on each call, so repeated calls produce separate
       * pools rather than sharing one.
       */
      public static <T> CacheFactory<T> createDefault() {
         CacheManager.Companion manager = CacheManager.INSTANCE;
         ExecutorService executor = Executors.newFixedThreadPool(5);
         // The Kotlin intrinsic throws if the pool reference were null, before it reaches
         // CacheManager.
         Intrinsics.checkExpressionValueIsNotNull(executor, decode(0, 40, 3937));
         return CacheManager.Companion.create(executor);
      }

      /**
       * Decodes a slice of ENCODED by XOR-ing each short in [start, end) with key.
       */
      private static String decode(int start, int end, int key) {
         char[] chars = new char[end - start];

         for (int index = 0; index < end - start; index++) {
            chars[index] = (char)(ENCODED[start + index] ^ key);
         }

         return new String(chars);
      }

      public static <T> CacheFactory<T> create(ExecutorService executor) {
         // Rejects a null executor before delegating; the CacheManager local is not used further.
         Intrinsics.checkParameterIsNotNull(executor, decode(40, 48, 5333));
         CacheManager.Companion manager = CacheManager.INSTANCE;
         return CacheManager.Companion.create(executor);
      }
   }
}
