/*
 * Rebuilds the segment list of an interrupted download from its binary record: an int count, then
 * three longs per segment.
 */
package com.ixtavio.cmn.func.download.cache;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.func.download.task2.DownloadSegment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the segments of an interrupted ranged download, as ProgressWriter recorded them.
 */
public final class SegmentRecordReader {

    private SegmentRecordReader() {
    }

    /**
     * Returns null when the data or the record is missing or unreadable.
     */
    public static List<DownloadSegment> loadSegments(File cacheDir, File tempDir) {
        // Both must be existing files, cacheDir the data and tempDir the record; a record under 4
        // bytes can't hold the count.
        if (cacheDir == null || tempDir == null || !cacheDir.isFile() || !tempDir.isFile() || tempDir.length() < 4) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(tempDir))) {
            int count = in.readInt();
            // Math.max keeps a negative count from making ArrayList throw; the loop then doesn't
            // run and the list is empty.
            List<DownloadSegment> segments = new ArrayList<>(Math.max(count, 0));
            for (int i = 0; i < count; i++) {
                long start = in.readLong();
                long downloaded = in.readLong();
                // The order is start, downloaded, end, 8 bytes each, so a record with count 2 is 4
                // + 48 = 52 bytes.
                long end = in.readLong();
                segments.add(new DownloadSegment(start, downloaded, end));
            }
            return segments;
        } catch (Exception e) {
            LogManager.warn("SegmentRecordReader", "loadSegments", e);
            return null;
        }
    }
}
