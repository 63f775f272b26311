/*
 * Holds comparators for sorting File objects.
 */
package com.ixtavio.videocache.file;

import java.io.File;
import java.util.Comparator;

final class FileComparators {
    // orders files from oldest to newest modification time
    static final class LastModifiedComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj1) {
            int i = 1;
            long modifyLong = ((File) obj).lastModified();
            long anotherModifyLong = ((File) obj1).lastModified();
            // Returns -1, 0 or 1 rather than the difference of the two longs. Files with equal
            // times compare as 0, so a stable sort keeps their relative order.
            if (modifyLong < anotherModifyLong) {
                i = -1;
            } else if (modifyLong == anotherModifyLong) {
                i = 0;
            }
            return i;
        }
    }
}
