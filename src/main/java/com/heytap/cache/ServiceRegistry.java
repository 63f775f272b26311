/*
 * Stores one service object per type in a concurrent map, keyed by the class's name. register
 * checks that the object really is an instance of the given type before storing it, and get looks
 * it up by the same name and casts it back.
 */
package com.heytap.cache;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {
   /**
    * Keys are class names rather than Class objects, so two classes with the same name from
    * different class loaders share one slot.
    */
   private final Map<String, Object> services = (Map)(new ConcurrentHashMap());
   private static short[] ENCODED = {7768, 7767, 7770, 7745, 7745, 7718, 7721, 7716, 7743, 7743, 279, 280, 277, 270, 270,
         346, 282, 277, 281, 273, 3352, 3348, 3358, 3344, 3413, 3334, 3328, 3335, 3344, 3413, 3340, 3354, 3328, 3413,
         3357, 3348, 3331, 3344, 3413, 3350, 3354, 3335, 3335, 3344, 3350, 3329, 3413, 3334, 3344, 3335, 3331, 3356,
         3350, 3344, 3417, 3413, 3350, 3328, 3335, 3335, 3344, 3355, 3329, 3413, 5669, 5740, 5750, 5669, 5739, 5738,
         5745, 5669, 5740, 5739, 5750, 5745, 5732, 5739, 5734, 5728, 5669, 5738, 5731, 5669};

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)(ENCODED[start + index] ^ key);
      }

      return new String(chars);
   }

   public final <T> void register(Class<T> type, T service) {
      Intrinsics.checkParameterIsNotNull(type, decode(5, 10, 7749));
      // A null service is silently ignored and leaves any earlier registration in place.
      if (service != null) {
         if (!type.isInstance(service)) {
            // A non-null object that does not match the type throws, and the map is left
            // unchanged.
            throw new IllegalArgumentException(decode(20, 64, 3445) + service + decode(64, 84, 5637) + type);
         }

         Map<String, Object> services = this.services;
         String name = type.getName();
         Intrinsics.checkExpressionValueIsNotNull(name, decode(10, 20, 372));
         // A second registration for the same type replaces the first, for example registering two
         // Runnable objects keeps only the later one.
         services.put(name, service);
      }
   }

   public final <T> T get(Class<T> type) {
      Intrinsics.checkParameterIsNotNull(type, decode(0, 5, 7739));
      // Returns null when nothing was registered for the type; the cast to T is unchecked.
      return (T)this.services.get(type.getName());
   }
}
