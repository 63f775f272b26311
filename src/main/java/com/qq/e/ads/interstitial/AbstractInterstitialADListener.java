/*
 * Supplies default interstitial ad callbacks that each write one info-level message through
 * GDTLogger, so a subclass needs to override only the events it handles. Each callback builds its
 * message when it is called, by passing a slice of the shared ENCODED table and a per-message key
 * to decode. The five slices sit back to back and none overlap.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.GDTLogger;

/**
 * 该类是开发者定制化使用插屏广告的时候简化代码的便捷类。实现了
 * {@link com.qq.e.ads.interstitial.InterstitialADListener}接口,开发者如果不需要实现全部接口里的方法,
 * 可以继承自该类,并重写需要的方法。
 * 
 */
public abstract class AbstractInterstitialADListener implements InterstitialADListener {
    /**
     * Every range passed to decode must stay within this array's length, or decode throws
     * ArrayIndexOutOfBoundsException.
     */
    private static short[] ENCODED = {32307, 32306, 32348, 32309, 32274, 32264, 32281, 32270, 32271, 32264, 32277, 32264,
            32277, 32285, 32272, 32317, 32312, 32348, 32319, 32272, 32277, 32287, 32279, 32281, 32280, -19026, -19025,
            -19007, -19032, -19057, -19051, -19068, -19053, -19054, -19051, -19064, -19051, -19064, -19072, -19059,
            -19040, -19035, -19007, -19038, -19059, -19058, -19054, -19068, -19067, -25368, -25367, -25465, -25362,
            -25399, -25389, -25406, -25387, -25388, -25389, -25394, -25389, -25394, -25402, -25397, -25370, -25373,
            -25465, -25374, -25377, -25385, -25400, -25388, -25390, -25387, -25406, 10244, 10245, 10347, 10242, 10277,
            10303, 10286, 10297, 10296, 10303, 10274, 10303, 10274, 10282, 10279, 10250, 10255, 10347, 10247, 10286,
            10285, 10303, 10250, 10299, 10299, 10279, 10274, 10280, 10282, 10303, 10274, 10276, 10277, -24885, -24886,
            -24924, -24883, -24854, -24848, -24863, -24842, -24841, -24848, -24851, -24848, -24851, -24859, -24856,
            -24891, -24896, -24924, -24885, -24844, -24863, -24854, -24863, -24864};

    @Override
    public void onADClicked() {
        // An override in a subclass skips this log unless it calls super.
        GDTLogger.i(decode(0, 25, 32380));
    }

    @Override
    public void onADOpened() {
        GDTLogger.i(decode(108, 132, -24956));
    }

    @Override
    public void onADLeftApplication() {
        GDTLogger.i(decode(75, 108, 10315));
    }

    @Override
    public void onADExposure() {
        GDTLogger.i(decode(49, 75, -25433));
    }

    @Override
    public void onADClosed() {
        GDTLogger.i(decode(25, 49, -18975));
    }

    /**
     * 将 ENCODED 中 [start, end) 区间的元素与 key 异或,还原为字符串。
     */
    private static String decode(int start, int end, int key) {
        // The length is end minus start, so equal bounds give an empty string and a start above
        // end throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // The char cast keeps only the low 16 bits, so negative entries and keys still give
            // valid chars; for example, -1 XOR 0 becomes 0xFFFF.
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

}
