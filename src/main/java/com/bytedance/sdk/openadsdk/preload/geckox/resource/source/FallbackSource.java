/*
 * Serves the case where the version directory holds the fixed-name regular file rather than the
 * subdirectory.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.resource.source;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FallbackSource extends ResourceSource {
    private static short[] $ = {6817, 6819, 6821, 6829, 6825, 6891, 6818, 6819, 6820, 6835, 6817, 6891, 6834, 6823, 6817, 4500, 4512, 4504, 4523, 4538, 4529, 4528, 4527, 4540, 4511, 4528, 4533, 4540, 4501, 4534, 4536, 4541, 4540, 4523, 4597, 4601, 4543, 4528, 4533, 4540, 4579};

    public FallbackSource(File file) {
        super(file);
    }

    /**
     * Resolves the name against the process working directory, not the package directory, and logs
     * it. The result is null, so callers of openFile must handle a null stream.
     */
    @Override
    protected InputStream openStream(File file, String str) throws IOException {
        String canonicalPath = new File(str).getCanonicalPath();
        GeckoLogger.debug($(0, 15, 6854), $(15, 41, 4569), canonicalPath);
        return null;
    }

    /**
     * Canonicalising may throw IOException; otherwise the answer is false for every name.
     */
    @Override
    protected boolean fileExists(File file, String str) throws IOException {
        new File(str).getCanonicalPath();
        return false;
    }

    private static String $(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}
