package com.ixtavio.cmn.an.crypt;

/**
 * The hidden-text step after a class's own table lookup. The text is kept as it is: no decoding
 * is done here.
 */
public final class TextCodec {

    public static String decrypt(String text) {
        return text;
    }
}
