/*
 * Holds byte-array constants and a shared Holder instance; only NAME_LOWER is exposed.
 */
package com.heytap.cache;

public final class Brand {
   public static final Holder DEFAULT = new Holder((byte) 0);
   private static final byte[] NAME_UPPER = {65, 67, 77, 69};
   private static final byte[] NAME_LOWER = {97, 99, 109, 101};
   private static final byte[] ALT_NAME = {122, 101, 110, 105, 116, 104};
   private static final byte[] OS_NAME = {78, 105, 109, 98, 117, 115, 85, 73};

   /**
    * Returns the array itself rather than a copy, so a caller that writes into it changes it for
    * every later caller.
    */
   public static final byte[] getNameBytes() {
      return NAME_LOWER;
   }

   public static final class Holder {
      /**
       * The marker byte is ignored; it only reaches the private constructor.
       */
      public Holder(byte marker) {
         this();
      }

      private Holder() {
      }
   }
}
