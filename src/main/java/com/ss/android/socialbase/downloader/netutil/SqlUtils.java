/*
 * Appends SQL text fragments to a caller's StringBuilder and returns the same builder for
 * chaining: quoted name lists, placeholder runs, and quoted items with separators decoded from a
 * small table.
 */
package com.ss.android.socialbase.downloader.netutil;

public final class SqlUtils {
    /**
     * Wraps each item in double quotes and puts a comma between items but not after the last; an
     * empty array leaves sb unchanged.
     */
    public static StringBuilder appendQuotedList(StringBuilder sb, String[] items) {
        int length = items.length;
        for (int i = 0; i < length; i++) {
            sb.append('"').append(items[i]).append('"');
            if (i < length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    /**
     * For count 3 the first two passes append a two-char table string and the last appends '?'; a
     * zero or negative count appends nothing.
     */
    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                sb.append(s(0, 2, 3993));
            } else {
                sb.append('?');
            }
        }
        return sb;
    }

    /**
     * For each value this appends the key, a decoded two-char string, the value, a quote and
     * another decoded string, with commas between entries.
     */
    public static StringBuilder appendQuotedPairs(StringBuilder sb, String key, String[] values) {
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            sb.append(key).append(s(2, 4, 237)).append(value).append('"').append(s(4, 6, 2852));
            if (i < values.length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    /**
     * Works like appendQuotedList but adds a decoded two-char suffix after each closing quote.
     */
    public static StringBuilder appendQuotedItems(StringBuilder sb, String[] values) {
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            sb.append('"').append(value).append('"').append(s(6, 8, 2993));
            if (i < values.length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    /**
     * Table read by s(); the three builders take slices of it.
     */
    private static short[] s = {4006, 4021, 195, 207, 2841, 2843, 2956, 2958};

    /** XOR-decodes the slice [from, to) of the table with the given key. */
    private static String s(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (s[from + i] ^ key);
        }
        return new String(chars);
    }
}
