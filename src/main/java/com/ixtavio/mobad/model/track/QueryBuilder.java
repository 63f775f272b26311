/*
 * Joins key/value pairs into one string in call order: the key, a separator character, the value,
 * then a trailing delimiter character.
 */
package com.ixtavio.mobad.model.track;

public final class QueryBuilder {
    private static short[] encoded = new short[]{5417, 3346};
    private StringBuilder builder = new StringBuilder();

    /**
     * Nothing is escaped here, so separators inside keys or values are written as they are, and
     * StringBuilder appends a null argument as the text "null".
     */
    public final QueryBuilder addPair(String key, String value) {
        this.builder.append(key);
        this.builder.append(decode(0, 1, 5395));
        this.builder.append(value);
        this.builder.append(decode(1, 2, 3369));
        return this;
    }

    public final String build() {
        return this.builder.toString();
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
