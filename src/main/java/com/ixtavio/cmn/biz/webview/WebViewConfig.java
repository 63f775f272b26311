/*
 * Immutable pair of a WebViewInterceptor and a map of objects, built through the nested Builder.
 * build() throws NullPointerException when no interceptor was set, while the map is optional and
 * may stay null. toString joins two decoded labels with both fields.
 */
package com.ixtavio.cmn.biz.webview;

import com.ixtavio.cmn.biz.webview.callback.WebViewInterceptor;

import java.util.Map;

public final class WebViewConfig {
 
    private static short[] encodedChars = {17993, 18043, 18044, 17992, 18039, 18043, 18025, 18007, 18032, 18039, 18026, 17998, 18047, 18028, 18047, 18035, 18029, 18021, 18039, 17993, 18043, 18044, 18015, 18045, 18026, 18039, 18033, 18032, 18002, 18039, 18029, 18026, 18043, 18032, 18043, 18028, 17955, 20575, 20563, 20505, 20480, 20538, 20509, 20487, 20502, 20481, 20501, 20498, 20496, 20502, 20542, 20498, 20483, 20558};
    public final WebViewInterceptor interceptor;
    /**
     * Holds the same map reference the caller passed to setJsObjects, with no copy, so later
     * changes to that map show here.
     */
    public final Map<String, Object> jsObjects;
    private WebViewConfig(Builder builder) {
       this.interceptor = builder.interceptor;
       this.jsObjects = builder.jsObjects;
    }
    @Override
    public final String toString() {
       // The ranges 0..37 and 37..54 split the 54-entry outer table into two labels.
       return new StringBuilder(decodeString(0, 37, 17950)).append(this.interceptor).append(decodeString(37, 54, 20595)).append(this.jsObjects).append('}').toString();
    }

    public static final class Builder{   
    /**
     * Separate table for the Builder. Inside Builder, this field hides the outer one, so the
     * Builder's decodeString reads only these 27 entries.
     */
    private static short[] encodedChars = {1649, 1615, 1661, 1658, 1625, 1659, 1644, 1649, 1655, 1654, 1620, 1649, 1643, 1644, 1661, 1654, 1661, 1642, 1592, 1649, 1643, 1592, 1654, 1645, 1652, 1652, 1590};     
    private WebViewInterceptor interceptor;
    private Map<String, Object> jsObjects;
    
      public final WebViewConfig build() {
         if (this.interceptor == null) {
            // A missing interceptor fails here, before construction, with a message decoded from
            // entries 0..27.
            throw new NullPointerException(decodeString(0, 27, 1560));
         } else {
            return new WebViewConfig(this);
         }
      }
      /**
       * No null check: passing null leaves jsObjects null in the built config.
       */
      public final Builder setJsObjects(Map<String, Object> jsObjects) {
         this.jsObjects = jsObjects;
         return this;
      }
      public final Builder setInterceptor(WebViewInterceptor interceptor) {
         this.interceptor = interceptor;
         return this;
      }

      // Decodes a string from the builder's XOR-encoded character table
      private static String decodeString(int i, int i1, int i2){
         char[] ca = new char[i1 - i];
         for (int j = 0; j < ca.length; j++) {
            ca[j] = (char) (encodedChars[i + j] ^ i2);
         }
         return new String(ca);
      }

    }

    // Decodes a string from the XOR-encoded character table
    private static String decodeString(int i, int i1, int i2){
        // Reads the outer class's table; the Builder's own copy of this method reads the Builder
        // table.
        char[] ca = new char[i1 - i];
        for (int j = 0; j < ca.length; j++) {
            ca[j] = (char) (encodedChars[i + j] ^ i2);                        
        }                        
        return new String(ca);
    }
  
  
}
