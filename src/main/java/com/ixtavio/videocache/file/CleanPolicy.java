package com.ixtavio.videocache.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Cache clean-up rule: the oldest files of a folder are deleted until what stays is accepted.
 */
public abstract class CleanPolicy {

    protected abstract boolean accept(long size, int count);

    /**
     * Deletes the least recently modified files of dir until the remaining size and count pass accept.
     */
    @SuppressWarnings("unchecked")
    public void trim(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new FileComparators.LastModifiedComparator());
        long totalSize = 0;
        for (File file : list) {
            totalSize += file.length();
        }
        int count = list.size();
        for (File file : list) {
            if (accept(totalSize, count)) {
                return;
            }
            long length = file.length();
            if (file.delete()) {
                totalSize -= length;
                count--;
            }
        }
    }
}
