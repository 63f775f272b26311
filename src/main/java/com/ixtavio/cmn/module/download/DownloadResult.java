/*
 * Holds the outcome of a download: whether it succeeded and the file size. Values are set on a
 * chained Builder and copied by the constructor. toString() builds a log line from encoded label
 * fragments.
 */
package com.ixtavio.cmn.module.download;

public final class DownloadResult {

    private static short[] encoded = {29111, 29084, 29060, 29085, 29087, 29084, 29074, 29079, 29089, 29078, 29056,
            29059, 29084, 29085, 29056, 29078, 29064, 29056, 29062, 29072, 29072, 29078, 29056, 29056, 29134, 29460,
            29464, 29531, 29527, 29526, 29516, 29533, 29526, 29516, 29556, 29533, 29526, 29535, 29516, 29520, 29445};

    /**
     * 是否下载成功
     */
    public final boolean success;

    /**
     * 文件大小
     */
    public final long size;

    /**
     * Copies the builder's values directly; no checks are made.
     */
    public DownloadResult(Builder builder) {
        this.success = builder.success;
        this.size = builder.size;
    }

    public static final class Builder {

        /**
         * Unless set, a result reports failure.
         */
        private boolean success = false;
        /**
         * -1 means that no size was recorded.
         */
        private long size = -1L;

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }
    }

    @Override
    public String toString() {
        // Output has the form prefix, success, second label, size, then '}', with the two labels
        // decoded from ranges 0-25 and 25-41.
        final StringBuilder sb = new StringBuilder(decode(0, 25, 29171));
        sb.append(this.success);
        sb.append(decode(25, 41, 29496)).append(this.size);
        sb.append('}');
        return sb.toString();
    }

    // Decodes the XOR-obfuscated characters in [start, end) with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
