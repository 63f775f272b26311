/*
 * Immutable holder of a string value, a token and an enabled flag, created only through the nested
 * Builder. The Builder starts with enabled true and value as an empty string, and build() turns a
 * null value back into an empty one. The token has no default. toString joins three decoded label
 * pieces with the field values.
 */
package com.ixtavio.cmn.biz.web.js.bridge;

public final class JsInitConfig {
   
   private static short[] encodedChars = {17847, 17806, 17854, 17810, 17808, 17808, 17810, 17811, 17844, 17811, 17812, 17801, 17837, 17820, 17807, 17820, 17808, 17806, 17798, 17873, 17885, 17823, 17800, 17806, 17812, 17811, 17816, 17806, 17806, 17833, 17796, 17805, 17816, 17856, 17280, 17289, 17300, 17285, 17283, 17324, 17301, 17327, 17288, 17295, 17298, 17371, 22195, 22207, 22261, 22252, 22220, 22262, 22264, 22257, 22178};

   public final String value;
   public final String token;
   public final boolean enabled;
   /**
    * Private, so instances come only from Builder.build(), which passes the builder itself and has
    * its current fields copied.
    */
   private JsInitConfig(Builder builder) {
      this.enabled = builder.enabled;
      this.token = builder.token;
      this.value = builder.value;
   }
   @Override
   public final String toString() {
      // Each decodeString call reads a half-open range of the table: 0..34 gives 34 chars, 34..46
      // gives 12 and 46..55 gives 9, so the three labels together use all 55 entries.
      return new StringBuilder(decodeString(0, 34, 17917)).append(this.value).append(decodeString(34, 46, 17382)).append(this.enabled).append(decodeString(46, 55, 22175)).append(this.token).append('}').toString();
   }
   public static final class Builder{ 
      private boolean enabled = true;
      private String value = "";
      private String token;
      public final Builder setToken(String token) {
         this.token = token;
         return this;
      }
      public final JsInitConfig build() {
         // setValue(null) is allowed, and this check means a built config never has a null value.
         // A token that was never set stays null.
         if (this.value == null) {
            this.value = "";
         }
         return new JsInitConfig(this);
      }
      public final Builder enable() {
         this.enabled = true;
         return this;
      }
      public final Builder setValue(String value) {
         this.value = value;
         return this;
      }
         
   }
   // Decodes a string from the XOR-encoded character table
   private static String decodeString(int i, int i1, int i2){
   // The array length is end minus start. An end past the table throws
   // ArrayIndexOutOfBoundsException, and a start after the end throws NegativeArraySizeException.
   char[] ca = new char[i1 - i];
   for (int j = 0; j < ca.length; j++) {
       ca[j] = (char) (encodedChars[i + j] ^ i2);                        
   }                        
   return new String(ca);
}
   
}
