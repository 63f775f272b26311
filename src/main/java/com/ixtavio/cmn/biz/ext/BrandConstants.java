/*
 * Holds three brand values, each computed once at class initialisation by XOR-decoding a slice of
 * encodedChars and passing it through CryptUtils.decrypt. BrandStore compares values against these
 * three, ignoring case.
 */
package com.ixtavio.cmn.biz.ext;

import com.ixtavio.cmn.an.crypt.CryptUtils;

public final class BrandConstants {
    /**
     * Static initialisers run in textual order, so this array must stay above the three constants;
     * otherwise decodeString would read a null array and class loading would fail.
     */
    private static short[] encodedChars = new short[]{3119, 3147, 3150, 3133, 3118, 3134, 3075, 3117, 3118, 3084, 3142, 3142, 1254, 1240,
            1253, 1265, 1255, 1270, 1154, 1269, 5200, 5173, 5190, 5205, 5200, 5235, 5177, 5177};

    public final static String primaryBrand = CryptUtils.decrypt(decodeString(0, 12, 3195));
    public final static String secondaryBrand = CryptUtils.decrypt(decodeString(12, 20, 1203));
    public final static String fallbackBrand = CryptUtils.decrypt(decodeString(20, 28, 5124));

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}
