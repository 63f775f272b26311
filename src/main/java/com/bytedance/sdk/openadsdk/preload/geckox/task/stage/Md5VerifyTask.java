/*
 * Checks that a downloaded buffer's content matches the full package's MD5, closes the buffer, and
 * passes the buffer's file with its package to the next step. Any failure while reading, checking
 * or closing becomes a RetryableException, which both retry tasks accept, so a bad download can be
 * tried again from another URL. Errors from the next step are not wrapped, because that call sits
 * outside the try.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.stage;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.RetryableException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Verifier;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.io.File;

public class Md5VerifyTask extends Task {
    private static short[] encoded = {2803, 2801, 2807, 2815, 2811, 2745, 2800, 2801, 2806, 2785, 2803, 2745, 2784,
            2805, 2803, 3371, 3372, 3385, 3370, 3372, 3448, 3387, 3376, 3389, 3387, 3379, 3448, 3390, 3373, 3380, 3380,
            3448, 3371, 3377, 3382, 3391, 3380, 3389, 3448, 3390, 3377, 3380, 3389, 3448, 3387, 3376, 3385, 3382, 3382,
            3389, 3380, 3426, 7632, 7643, 7638, 7632, 7640, 7571, 7637, 7622, 7647, 7647, 7571, 7616, 7642, 7645, 7636,
            7647, 7638, 7571, 7637, 7642, 7647, 7638, 7571, 7637, 7634, 7642, 7647, 7638, 7639, 7583, 7571, 7632, 7643,
            7634, 7645, 7645, 7638, 7647, 7561, 6712, 6708, 6756, 6783, 6771, 6708, 6781, 6768, 6702, 4471, 4475, 4408,
            4410, 4398, 4392, 4414, 4415, 4475, 4409, 4386, 4449};

    public Object verifyPatch(PipelineChain<Pair<File, UpdatePackage>> callback, Pair<Buffer, UpdatePackage> buildPair)
            throws Throwable {
        GeckoLogger.debug(decode(0, 15, 2708), decode(15, 52, 3416), buildPair.second.getChannel());

        Buffer buffer = buildPair.first;
        UpdatePackage updatePackage = buildPair.second;

        // Rewinds to the start, so the hash covers the whole content rather than starting wherever
        // writing left the position.
        buffer.seek(0);
        try {
            BufferInputStream bufferInputStream = new BufferInputStream(buffer);
            // The expected hash is read from the full-package record.
            String patchMd5 = updatePackage.getFullPackage().getMd5();
            Md5Verifier.verify(bufferInputStream, patchMd5);

            // Closing sits inside the try, so a close error is also reported as retryable. It also
            // means the buffer is closed before its file is handed on for renaming.
            buffer.close();
        } catch (Throwable throwable) {
            // The message adds the channel, the package id and the cause's message, and the cause
            // itself is kept.
            throw new RetryableException(decode(52, 91, 7603) + updatePackage.getChannel() + decode(91, 100, 6676)
                    + updatePackage.getFullPackage().getId() + decode(100, 112, 4443) + throwable.getMessage(),
                    throwable);
        }
        return callback.onResult(new Pair<>(buffer.getFile(), updatePackage));
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        return verifyPatch(callback, (Pair<Buffer, UpdatePackage>) args);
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
