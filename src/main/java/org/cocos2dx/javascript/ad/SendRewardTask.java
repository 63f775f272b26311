/*
 * Carries one integer step to the game's script side. When run, it decodes a 30-character script
 * template from its own stringTable, formats the step into it as text, and hands the result to the
 * Cocos2d-x JavaScript bridge for evaluation. RewardVideo creates it and queues it on the GL
 * thread.
 */
package org.cocos2dx.javascript.ad;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

final class SendRewardTask implements Runnable {
    private static int[] callbackGuard = {66974286};
    private static short[] stringTable = {-25445, -25445, -25386, -25464, -25452, -25447, -25460, -25386, -25447, -25450, -25444,
            -25462, -25449, -25455, -25444, -25426, -25455, -25444, -25443, -25449, -25410, -25455, -25450, -25455,
            -25461, -25456, -25392, -25379, -25461, -25391};
    /**
     * Fixed at construction; every run evaluates the same script.
     */
    final int value;

    @Override
    public void run() {
        // The template receives exactly one argument, the decimal text of value, so step 2 is
        // passed in as "2".
        evalScript(formatString(getRunText(0, 30, -25352), new Object[]{intToString(value)}));
        int g1 = callbackGuard[0];
        if (g1 >= 0) {
            int t;
            do {
                t = g1 % (0x3d39003 ^ g1);
                g1 = 98224;
            } while (t != 98224);
        }
    }

    SendRewardTask(int value) {
        this.value = value;
    }

    // 用key异或解码stringTable中[begin, end)段的字符
    private static String decodeChars(int begin, int end, int key) {
        // Works like the decoder in RewardVideo, but reads this class's own table, so the keys and
        // slices of the two classes are not interchangeable.
        char[] chars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            chars[i] = (char) (stringTable[begin + i] ^ key);
        }
        return charsToString(chars);
    }

    public static String charsToString(char[] chars) {
        return new String(chars);
    }

    public static String getRunText(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String formatString(String format, Object[] args) {
        return String.format(format, args);
    }

    /**
     * The bridge's return code is returned but run ignores it.
     */
    public static int evalScript(String script) {
        return Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
