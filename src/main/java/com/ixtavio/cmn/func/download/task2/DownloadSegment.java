/*
 * Holds one byte range of a download: start and end positions, a count of bytes already fetched,
 * an index and a name. Of these, only the downloaded count can be changed after construction,
 * through setDownloaded.
 */
package com.ixtavio.cmn.func.download.task2;

public final class DownloadSegment {
    private String name;
    private int index;
    private long start;// 开始位置指针
    private long downloaded;// 已下载的字节数
    private long end;// 结束为止指针

    /**
     * Leaves start and end at 0, so the segment covers no range until one is set some other way.
     */
    public DownloadSegment(String name) {
        index = 0;
        this.name = name;
        downloaded = 0L;
    }

    /**
     * Leaves name null and index 0; suited to a bare range of positions plus progress.
     */
    public DownloadSegment(long start, long downloaded, long end) {
        this.start = start;
        this.downloaded = downloaded;
        this.end = end;
    }

    public DownloadSegment(int index, String name, long start, long end) {
        this.index = index;
        this.name = name;
        this.start = start;
        this.end = end;
        downloaded = 0L;
    }

    /**
     * Every field keeps its Java default: 0 for the numbers and null for name.
     */
    public DownloadSegment() {
    }

    public final long getStart() {
        return start;
    }

    public final long getEnd() {
        return end;
    }

    public final long getDownloaded() {
        return downloaded;
    }

    public final void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public final int getIndex() {
        return index;
    }

    @Override
    public final String toString() {
        // Alternates field values with text pieces from decrypt; the ranges 0–14, 14–21, 21–29,
        // 29–35 and 35–52 follow one another and cover all 52 table entries.
        return decrypt(0, 14, 29509) + index + decrypt(14, 21, 28774) + name + '\'' + decrypt(21, 29, 23409) 
                + start + decrypt(29, 35, 17881) + end + decrypt(35, 52, 21431) + downloaded + '}';
    }

    /**
     * XORs each table entry from start (inclusive) to end (exclusive) with key and keeps the low
     * 16 bits as a char, so the range 0–14 yields a 14-character string.
     */
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
    
    private static short[] encoded = {29457, 29485, 29495, 29472, 29476, 29473, 29452, 29483, 29475, 29482, 29502, 29484,
            29473, 29560, 28746, 28742, 28691, 28692, 28687, 28763, 28737, 23389, 23377, 23298, 23301, 23312, 23299,
            23301, 23372, 17909, 17913, 17852, 17847, 17853, 17892, 21403, 21399, 21443, 21471, 21445, 21458, 21462,
            21459, 21489, 21470, 21465, 21470, 21444, 21471, 21458, 21459, 21386};
}
