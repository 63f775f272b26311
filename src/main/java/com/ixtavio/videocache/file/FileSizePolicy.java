/*
 * Accepts a state while the total size is at most the limit given to the constructor, whatever the
 * file count.
 */
package com.ixtavio.videocache.file;

public final class FileSizePolicy extends CleanPolicy {
    private final long maxSize;
    public FileSizePolicy(long maxSize) {
        // Zero and negative limits are rejected here, so accept always compares against a positive
        // bound.
        if(maxSize <= 0) {
            throw new IllegalArgumentException(decodeString(0, 33, 3316));
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(long fileSize, int fileCount) {
        // The bound is inclusive: with maxSize 100, a size of 100 passes and 101 fails.
        return fileSize <= this.maxSize;
    }

    private static short[] encodedStrings = new short[] {3257, 3221, 3212, 3284, 3207, 3229, 3214, 3217, 3284, 3225, 3201, 3207, 3200, 3284, 3222, 3217, 3284, 3204, 3227, 3207, 3229, 3200, 3229, 3202, 3217, 3284, 3226, 3201, 3225, 3222, 3217, 3206, 3285};
    // XOR-decodes a slice of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start+i]^key);
        }
        return new String(chars);
    }
}
