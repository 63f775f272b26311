/*
 * An IOException that can carry a byte range and a detail string, both set after construction
 * through setters.
 */
package com.heytap;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class DownloadException extends IOException {
   private static short[] ENCODED = {2811, 2809, 2797, 2795, 2813};
   private long endByte;
   private long startByte;
   private String detail;

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)(ENCODED[start + index] ^ key);
      }

      return new String(chars);
   }

   public DownloadException() {
   }

   public DownloadException(Throwable cause) {
      super(cause);
      // The Kotlin intrinsic throws when cause is null, but only after super has already stored
      // it.
      Intrinsics.checkParameterIsNotNull(cause, decode(0, 5, 2712));
   }

   public final void setDetail(String detail) {
      this.detail = detail;
   }

   /**
    * Stores both ends as given, without checking that start is not after end.
    */
   public final void setRange(long start, long end) {
      this.startByte = start;
      this.endByte = end;
   }
}
