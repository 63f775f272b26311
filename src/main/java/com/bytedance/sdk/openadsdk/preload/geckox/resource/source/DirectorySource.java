/*
 * Serves package files from a fixed-name subdirectory of the package directory, given to it by
 * ResourceSource.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.resource.source;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DirectorySource extends ResourceSource {
    private static short[] $ = {1722, 1709, 1723, 4168, 4170, 4172, 4164, 4160, 4098, 4171, 4170, 4173, 4186, 4168, 4098, 4187, 4174, 4168, 1686, 1719, 1706, 1717, 1721, 1716, 1694, 1713, 1716, 1725, 1684, 1719, 1721, 1724, 1725, 1706, 1780, 1784, 1726, 1713, 1716, 1725, 1762, 9025, 9038, 9035, 9026, 8967, 9033, 9032, 9043, 8967, 9025, 9032, 9042, 9033, 9027, 5048, 5039, 5049};

    public DirectorySource(File file) {
        super(file);
    }

    /**
     * The check compares canonical paths, so a name containing .. segments or symlinks that
     * resolves above the package directory gets an IOException instead of a stream. For example,
     * "../../x" fails the prefix test.
     */
    @Override
    protected InputStream openStream(File file, String str) throws IOException {
        File file2 = new File(file, $(0, 3, 1736) + File.separator + str);
        // Refuse paths that resolve outside the package directory
        if (file2.getCanonicalPath().startsWith(file.getCanonicalPath())) {
            GeckoLogger.debug($(3, 18, 4143), $(18, 41, 1752), file2.getAbsolutePath());
            return new FileInputStream(file2.getCanonicalFile());
        }
        throw new IOException($(41, 55, 8999));
    }

    /**
     * Does no canonical-path check and opens nothing; it only asks whether the joined path exists.
     */
    @Override
    protected boolean fileExists(File file, String str) throws IOException {
        return new File(file, $(55, 58, 5066) + File.separator + str).exists();
    }

    private static String $(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}
