/*
 * Declares the callbacks an ad reports through during its life: load, show, click, touch and
 * error, with the *At and touch variants also carrying a timestamp. DEFAULT is a ready
 * implementation that only writes each event to LoganLogger at debug level, so a caller that needs
 * no handling can pass it. Every log tag and message piece comes from a private decode helper that
 * reads slices of one shared short table. A null view, ad or material argument is replaced by
 * another decoded piece rather than dereferenced.
 */
package com.ixtavio.mobad.cmn.install;

import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;

public interface AdEventListener {
    /**
     * Holds no per-instance state and only reads its static table, so one shared instance can
     * serve any number of ads.
     */
    public static final AdEventListener DEFAULT = new AdEventListener() {
        // Every log string here is read from this table as a half-open slice [start, end), so each
        // range used must stay within its 802 entries.
        private static short[] encodedChars = new short[802];

        @Override
        public void onAdLoaded(AdItemData adItemData) {
            // The ad is appended by string concatenation, so a null adItemData prints as "null"
            // instead of throwing.
            LoganLogger.debug(decode(534, 554, 6703), decode(554, 587, 2655) + adItemData);
        }

        @Override
        public void onAdShow(View v, AdItemData adItemData, MaterialFileData materialFileData) {
            // The view id is boxed to Object so both branches of the conditional share a type with
            // the decoded fallback string; a null view, ad or material yields fallback text
            // instead of a NullPointerException.
            LoganLogger.debug(decode(0, 20, 2912), decode(20, 42, 7239) + (v != null ? (Object) v.getId() : decode(42, 46, 3407)) + decode(46, 58, 7778) + (adItemData != null ? adItemData.toString() : decode(58, 62, 6093)) + decode(62, 80, 6242) + (materialFileData != null ? materialFileData.toString() : decode(80, 84, 3888)));
        }

        @Override
        public void onAdShowAt(View v, AdItemData adItemData, MaterialFileData materialFileData, long showTime) {
            // Same layout as onAdShow, with the show time appended last.
            LoganLogger.debug(decode(84, 104, 2357), decode(104, 126, 7701) + (v != null ? (Object) v.getId() : decode(126, 130, 5598)) + decode(130, 142, 8175) + (adItemData != null ? adItemData.toString() : decode(142, 146, 5438)) + decode(146, 164, 8288) + (materialFileData != null ? materialFileData.toString() : decode(164, 168, 7967)) + decode(168, 185, 4357) + showTime);
        }

        @Override
        public void onAdClick(View v, AdItemData adItemData, MaterialFileData materialFileData) {
            LoganLogger.debug(decode(587, 607, 6355), decode(607, 632, 9365) + (v != null ? (Object) v.getId() : decode(632, 636, 8147)) + decode(636, 648, 808) + (adItemData != null ? adItemData.toString() : decode(648, 652, 4305)) + decode(652, 670, 4347) + (materialFileData != null ? materialFileData.toString() : decode(670, 674, 9467)));
        }

        @Override
        public void onAdClickAt(View v, AdItemData adItemData, MaterialFileData materialFileData, long clickTime) {
            // Same layout as onAdClick, with the click time appended last.
            LoganLogger.debug(decode(674, 694, 6343), decode(694, 718, 2712) + (v != null ? (Object) v.getId() : decode(718, 722, 7491)) + decode(722, 734, 5085) + (adItemData != null ? adItemData.toString() : decode(734, 738, 4919)) + decode(738, 756, 6247) + (materialFileData != null ? materialFileData.toString() : decode(756, 760, 9360)) + decode(760, 777, 3282) + clickTime);
        }

        @Override
        public void onAdTouch(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime) {
            // Touch events add the position array after the view id and the touch time at the end.
            LoganLogger.debug(decode(185, 205, 5836), decode(205, 223, 1513) + (v != null ? (Object) v.getId() : decode(223, 227, 6006)) + decode(227, 239, 3851) + viewPos + decode(239, 251, 1209) + (adItemData != null ? adItemData.toString() : decode(251, 255, 8538)) + decode(255, 273, 9128) + (materialFileData != null ? materialFileData.toString() : decode(273, 277, 1448)) + decode(277, 294, 9200) + touchTime);
        }

        @Override
        public void onAdTouchWithCallback(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime, ReportCallback callback) {
            // The callback is only written to the log and is never invoked here.
            LoganLogger.debug(decode(294, 314, 2422), decode(314, 332, 2752) + (v != null ? (Object) v.getId() : decode(332, 336, 9728)) + decode(336, 348, 9097) + viewPos + decode(348, 360, 4919) + (adItemData != null ? adItemData.toString() : decode(360, 364, 6798)) + decode(364, 382, 946) + (materialFileData != null ? materialFileData.toString() : decode(382, 386, 4224)) + decode(386, 403, 5382) + touchTime + decode(403, 415, 8658) + callback);
        }

        @Override
        public void onAdTouchWithResult(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime, boolean needStopPropagation) {
            // needStopPropagation is only logged; this default takes no action on it.
            LoganLogger.debug(decode(415, 435, 8682), decode(435, 453, 8831) + (v != null ? (Object) v.getId() : decode(453, 457, 8977)) + decode(457, 469, 3951) + viewPos + decode(469, 481, 9463) + (adItemData != null ? adItemData.toString() : decode(481, 485, 1536)) + decode(485, 503, 518) + (materialFileData != null ? materialFileData.toString() : decode(503, 507, 3815)) + decode(507, 524, 4100) + touchTime + decode(524, 534, 662) + needStopPropagation);
        }
        
        @Override
        public void onErrorCode(int code) {
            LoganLogger.debug(decode(777, 797, 1006), decode(797, 802, 9184) + code);
        }

        // 字符串解码
        private static String decode(int start, int end, int key) {
            // The output length is end - start, so start must not exceed end, or the array size is
            // negative and allocation throws.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                // Each output char is the table entry XORed with key and cut to 16 bits; for
                // decode(534, 554, ...) the 20 entries 534 to 553 are read.
                chars[index] = (char) (encodedChars[start + index] ^ key);
            }
            return new String(chars);
        }
    };
    

    /**
     * These methods are the contract every listener implements, and DEFAULT shows the argument
     * order each one uses.
     */
    void onAdLoaded(AdItemData adItemData);
    void onAdShow(View v, AdItemData adItemData, MaterialFileData materialFileData);
    void onAdShowAt(View v, AdItemData adItemData, MaterialFileData materialFileData, long showTime);
    void onAdClick(View v, AdItemData adItemData, MaterialFileData materialFileData);
    void onAdClickAt(View v, AdItemData adItemData, MaterialFileData materialFileData, long clickTime);

    void onAdTouch(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime);
    void onAdTouchWithCallback(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime, ReportCallback callback);
    void onAdTouchWithResult(View v, int[] viewPos, AdItemData adItemData, MaterialFileData materialFileData, long touchTime, boolean needStopPropagation); 
    void onErrorCode(int code);
}
