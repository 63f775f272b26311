/*
 * Picks once, in the static initializer, between an implementation that reads total private clean,
 * shared clean and swappable PSS from Debug.MemoryInfo and one that reports -1 for all three. The
 * choice depends on whether the API level is at least 19. The public static methods delegate to
 * that single instance, so callers need no version checks of their own.
 */
package com.bytedance.tea.crash.device2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public final class MemoryStatsHelper {
   static final MemoryStatsHelper.DefaultMemoryInfo memoryInfoImpl;

   static {
      byte tag = 0;
      MemoryStatsHelper.DefaultMemoryInfo impl;
      // Below API 19 these getters are not available on Debug.MemoryInfo, so the fallback instance
      // is used.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         impl = new MemoryStatsHelper.DefaultMemoryInfo(tag);
      } else {
         impl = new MemoryStatsHelper.Api19MemoryInfo(tag);
      }

      memoryInfoImpl = impl;
   }

   public static int getTotalPrivateClean(Debug.MemoryInfo info) {
      return memoryInfoImpl.getTotalPrivateClean(info);
   }

   public static int getTotalSwappablePss(Debug.MemoryInfo info) {
      return memoryInfoImpl.getTotalSwappablePss(info);
   }

   public static int getTotalSharedClean(Debug.MemoryInfo info) {
      return memoryInfoImpl.getTotalSharedClean(info);
   }

   private static class DefaultMemoryInfo {
      private DefaultMemoryInfo() {
      }

      public int getTotalPrivateClean(Debug.MemoryInfo info) {
         // -1 means the figure is unavailable; for swappable PSS, the caller's toBytes turns it
         // into 0.
         return -1;
      }

      public int getTotalSwappablePss(Debug.MemoryInfo info) {
         return -1;
      }

      public int getTotalSharedClean(Debug.MemoryInfo info) {
         return -1;
      }

      /**
       * The byte tag is ignored; this constructor only chains to the private one.
       */
      DefaultMemoryInfo(byte tag) {
         this();
      }
   }

   @TargetApi(19)
   private static final class Api19MemoryInfo extends MemoryStatsHelper.DefaultMemoryInfo {
      private Api19MemoryInfo() {
         super();
      }

      @Override
      public final int getTotalPrivateClean(Debug.MemoryInfo info) {
         return info.getTotalPrivateClean();
      }

      @Override
      public final int getTotalSwappablePss(Debug.MemoryInfo info) {
         return info.getTotalSwappablePss();
      }

      @Override
      public final int getTotalSharedClean(Debug.MemoryInfo info) {
         return info.getTotalSharedClean();
      }

      Api19MemoryInfo(byte tag) {
         this();
      }
   }
}
