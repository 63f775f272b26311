/*
 * Extracts every entry of a zip file under an output directory, resolving each entry's canonical
 * path and refusing any entry that would land outside.
 */
package com.bytedance.sdk.openadsdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Unpacks a zip into a directory; entries that would land outside it are refused.
     */
    public static void unzip(String zipPath, String outDir) throws IOException {
        File root = new File(outDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Canonical paths collapse ".." and symbolic links, so an entry named "../x"
                // resolves to the directory's parent and is caught below.
                File target = new File(root, entry.getName()).getCanonicalFile();
                // The trailing separator keeps a sibling such as "/data/out2" from passing as
                // inside "/data/out".
                String rootPrefix = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
                if (!target.equals(root) && !target.getPath().startsWith(rootPrefix)) {
                    // The first escaping entry aborts the whole unzip; files already written stay
                    // on disk.
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created here because a file entry may come before, or
                // without, an entry for its directory.
                target.getParentFile().mkdirs();
                // An existing file at the target is overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
