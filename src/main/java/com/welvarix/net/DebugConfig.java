package com.welvarix.net;

public final class DebugConfig {
    // must be initialized before the constants below that decode from it
    private static short[] encodedStrings = new short[] {1469, 1441, 1441, 1445, 1446, 1519, 1530, 1530, 1463, 1457, 1446, 1531, 1446, 1467, 1446, 1446, 1457, 1470, 1531, 1462, 1466, 1464,   4448, 4476, 4476, 4472, 4475, 4402, 4391, 4391, 4475, 4460, 4462, 4472, 4390, 4475, 4454, 4475, 4475, 4460, 4451, 4390, 4459, 4455, 4453};
    private static final String TAG_PRIMARY = decodeString(0, 22, 1493);
    private static final String TAG_SECONDARY = decodeString(22, 45, 4360);
    /**
     * Defaults to 0xFF, so both getters return "" until setLevel(0) is called.
     */
    public static int level = 0xFF;

    // the values are only exposed while level is 0
    public static String getPrimaryTag() {
        // Any nonzero level, not just the default, yields the empty string.
        return level == 0 ? TAG_PRIMARY : "";
    }

    public static String getSecondaryTag() {
        return level == 0 ? TAG_SECONDARY : "";
    }

    /**
     * Synchronized on the class, while the getters read level without locking.
     */
    public static synchronized void setLevel(int i) {
        level = i;
    }

    // XOR-decodes a slice of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start+i]^key);
        }
        return new String(chars);
    }
}
