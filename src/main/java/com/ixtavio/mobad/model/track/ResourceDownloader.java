/*
 * Downloads material files over HTTP to each file's save path. The download method skips files
 * already on disk and fetches the rest one by one on the calling thread. Each fetch streams into a
 * ".part" file next to the target and renames it into place only after the body has been read in
 * full. download returns true when no fetch failed; an empty set gives true.
 */
package com.ixtavio.mobad.model.track;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/**
 * Downloads material files to their save paths.
 */
public final class ResourceDownloader {

    private final Context context;

    public ResourceDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches each file not yet on disk; true when every file is there afterwards.
     */
    public boolean download(Set<MaterialFileData> files) {
        boolean all = true;
        for (MaterialFileData file : files) {
            File target = new File(file.getPath());
            // An existing file is kept without checking its md5 or size. A failed fetch marks the
            // result false but the loop still tries the remaining files.
            if (!target.exists() && !fetch(file.getUrl(), target)) {
                all = false;
            }
        }
        return all;
    }

    private boolean fetch(String url, File target) {
        // For a target /cache/a.jpg the body goes to /cache/a.jpg.part, so no half-written file
        // ever carries the target name.
        File part = new File(target.getPath() + ".part");
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 10 seconds, which ends the fetch through the
            // exception path.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The result of the rename is the fetch result; if the rename fails the fetch returns
            // false.
            return part.renameTo(target);
        } catch (Exception e) {
            LoganLogger.info("", url, e);
            part.delete();
            return false;
        }
    }
}
