/*
 * Joins key-value pairs into one string, putting one separator between pairs and another between
 * each key and its value; keys and values are appended as given.
 */
package com.ixtavio.mobad.service.report;

public final class ParamBuilder {
    private static short[] encoded = {8282, 6768};
    private StringBuilder builder = new StringBuilder();
    public final ParamBuilder appendPair(String key, String value) {
        // No separator goes before the first pair, so two pairs give key1, joiner, value1,
        // separator, key2, joiner, value2.
        if(builder.length() > 0) {
            builder.append(decode(0, 1, 8289));
        }
        builder.append(key);
        builder.append(decode(1, 2, 6730));
        builder.append(value);
        return this;
    }
    public final String build() {
        return builder.toString();
    }
    public final int length() {
        // Zero until the first pair is appended.
        return builder.length();
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
