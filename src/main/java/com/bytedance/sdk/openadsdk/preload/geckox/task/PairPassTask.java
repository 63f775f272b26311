/*
 * Pipeline step that logs the String/Long pair it receives, such as the channel and version
 * ActivateTask emits, and forwards the pair unchanged. It returns whatever the next step returns.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

public class PairPassTask extends Task {
    private static short[] encoded = {8810, 8808, 8814, 8806, 8802, 8736, 8809, 8808, 8815, 8824, 8810, 8736, 8825,
            8812, 8810, 7703, 7698, 7686, 7683, 7702, 7687, 7746, 7697, 7703, 7681, 7681, 7687, 7697, 7697, 7768};

    public Object deliverResult(PipelineChain<Pair<String, Long>> callback, Pair<String, Long> pair)
            throws Throwable {
        GeckoLogger.debug(decode(0, 15, 8717), decode(15, 30, 7778), pair);
        return callback.onResult(pair);
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        // Unchecked cast: a non-Pair argument fails here with ClassCastException. Wrong element
        // types pass unnoticed, because deliverResult only logs and forwards.
        return deliverResult(callback, (Pair<String, Long>) args);
    }

    // Decodes an XOR-masked string from the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
