/*
 * Holds an immutable set of cache settings: an enabled flag, a max age, a level and a stale-after
 * value. These are filled in through the nested Builder and copied by the constructor. Builder
 * starts with enabled false and the three numbers at -1, and useDefaults replaces only an unset
 * level with 5. toString joins decoded text fragments with the four values.
 */
package com.ixtavio.cmn.func.request;

/**
 * 缓存策略
 */
public final class CachePolicy {

    public final boolean   enabled;
    public final long      maxAge;
    public final int       level;
    public final long      staleAfter;

    /**
     * Copies the builder's current values, so later builder calls do not affect this instance.
     */
    public CachePolicy(Builder builder) {
        this.enabled = builder.enabled;
        this.maxAge = builder.maxAge;
        this.level = builder.level;
        this.staleAfter = builder.staleAfter;
    }

    @Override
    public final String toString() {
        // Decoded pieces of 25, 16, 12 and 10 characters precede each value, and a closing brace
        // ends the string.
        return decode(0, 25, 21401) + enabled + decode(25, 41, 30217) + maxAge + decode(41, 53, 23932) + level + decode(53, 63, 18153) + staleAfter + '}';
    }


    public final static class Builder {

        private boolean enabled = false;
        /**
         * -1 marks these numbers as unset.
         */
        private long maxAge = -1;
        private int level = -1;
        private long staleAfter = -1;

        public final Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public final Builder setMaxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }
        public final Builder setLevel(int level) {
            this.level = level;
            return this;
        }
        public final Builder setStaleAfter(long staleAfter) {
            this.staleAfter = staleAfter;
            return this;
        }

        // 未设置等级时使用等级5
        public final Builder useDefaults() {
            // Only the -1 sentinel is replaced. Level 0 stays 0, while an explicit setLevel(-1)
            // followed by useDefaults yields 5.
            if (this.level == -1) {
                this.level = 5;
            }
            return this;
        }
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[(i + start)] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {21469, 21494, 21486, 21495, 21493, 21494, 21496, 21501, 21451, 21500, 21482, 21481, 21494, 21495, 21482, 21500, 21474, 21482, 21484, 21498, 21498, 21500, 21482, 21482, 21412, 30245, 30249, 30314, 30310, 30311, 30333, 30316, 30311, 30333, 30277, 30316, 30311, 30318, 30333, 30305, 30260, 23888, 23900, 23833, 23822, 23822, 23827, 23822, 23871, 23827, 23832, 23833, 23873, 18117, 18121, 18077, 18075, 18056, 18063, 18063, 18048, 18058, 18132};
}
