/*
 * Holds the fixed settings of one download. The nested Builder collects them, each setter storing
 * one value and returning the builder so calls chain, and the DownloadRequest constructor then
 * copies them into final fields. Only redirectUrl stays writable: DownloadTask clears it before a
 * run and sets it when the answer comes from a redirected URL. equals and hashCode rest on the
 * host of netRequest plus url and filePath. toString joins labels decoded from a character table
 * with the field values.
 */
package com.ixtavio.cmn.func.download;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.func.download.engine.DownloadFileType;
import com.ixtavio.cmn.func.download.task2.Listener;
import com.ixtavio.cmn.func.download.task2.TaskInfo;

import java.util.Objects;

/**
 * 文 件 名: com.ixtavio.cmn.func.download.DownloadRequest
 */
public class DownloadRequest {
    /**
     * Character table read only by decode. Each label in toString is the slice start..end, with
     * every entry XORed with its own key, so table entries, ranges and keys must change together.
     */
    private static short[] encoded = {23018, 22977, 23001, 22976, 22978, 22977, 22991, 22986, 23036, 22987, 23007, 23003,
            22987, 23005, 23002, 22997, 22976, 22987, 23002, 23036, 22987, 23007, 23003, 22987, 23005, 23002, 22931,
            23811, 23823, 23874, 23883, 23834, 23826, 23816, 21996, 21984, 21939, 21921, 21942, 21925, 21908, 21945,
            21936, 21925, 22013, 30587, 30583, 30500, 30518, 30497, 30514, 30471, 30518, 30499, 30527, 30570, 30576,
            21906, 21918, 21971, 21969, 21978, 21979, 21891, 17733, 17737, 17677, 17664, 17691, 17748, 17742, 20644,
            20648, 20718, 20705, 20708, 20717, 20678, 20713, 20709, 20717, 20661, 20655};

    /**
     * The full request description. Its host drives hashCode and equals, and DownloadTask sends it
     * as the first request of a run.
     */
    public final NetRequest netRequest;
    /**
     * Compared in equals together with filePath, after the hash check on the host.
     */
    public final String url;
    /**
     * 任务优先级
     */
    public final int priority;
    /**
     * Target path. It is part of equality and is written into DownloadTask's log lines next to the
     * request id.
     */
    public final String filePath;
    /**
     * 下载线程数
     */
    public final int threadCount;
    /**
     * 下载文件名
     */
    public final String fileName;
    /**
     * 下载文件后缀扩展名
     */
    public final String mimeType;
    /**
     * 下载文件类型
     */
    public final DownloadFileType fileType;
    /**
     * 是否静默下载
     */
    public final boolean silent;
    /**
     * 是否Cache已经下载的文件
     */
    public final boolean cacheEnabled;
    /**
     * 任务状态
     */
    public final int status;
    /**
     * ua
     */
    public final String userAgent;
    /**
     * When true, DownloadTask goes ahead even when the active network type is 0, which otherwise
     * ends with error 20002.
     */
    public final boolean forceRestart;
    /**
     * task监听
     */
    public final Listener listener;


    /**
     * 存放重定向后的url
     */
    public String redirectUrl;

    /**
     * Copies the builder's values into final fields, so later setter calls on the same builder do
     * not change this request. listener is a new TaskInfo for each request, not a value taken from
     * the builder.
     */
    public DownloadRequest(Builder builder) {
        listener = new TaskInfo();
        netRequest = builder.netRequest;
        url = builder.url;
        priority = builder.priority;
        filePath = builder.filePath;
        threadCount = builder.threadCount;
        fileName = builder.fileName;
        mimeType = builder.mimeType;
        fileType = builder.fileType;
        silent = builder.silent;
        forceRestart = builder.forceRestart;
        cacheEnabled = builder.cacheEnabled;
        status = builder.status;
        userAgent = builder.userAgent;
    }


    /**
     * Builds one line from decoded labels and netRequest, url, priority, filePath, threadCount,
     * fileName and mimeType; the remaining fields are left out. A closing quote follows only the
     * string values.
     */
    @Override
    public String toString() {
        return new StringBuilder(decode(0, 27, 22958)).append(netRequest)
                .append(decode(27, 34, 23855)).append(url)
                .append('\'').append(decode(34, 45, 21952))
                .append(priority).append(decode(45, 57, 30551))
                .append(filePath).append('\'').append(decode(57, 64, 21950))
                .append(threadCount).append(decode(64, 71, 17769))
                .append(fileName).append('\'').append(decode(71, 83, 20616))
                .append(mimeType).append('\'').append('}').toString();
    }


    /**
     * The hash comparison runs first as a quick filter. Objects.equals then treats two null urls,
     * or two null paths, as equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Equal requests share the hashCode (netRequest host) and have the same url and filePath.
        return obj instanceof DownloadRequest && this.hashCode() == obj.hashCode()
                && Objects.equals(url, ((DownloadRequest) obj).url) && Objects.equals(filePath, ((DownloadRequest) obj).filePath);
    }

    @Override
    public int hashCode() {
        // Requests with the same host share a hash even when url or filePath differ; equals then
        // tells them apart.
        if (netRequest != null && netRequest.host != null) {
            return netRequest.host.hashCode();
        }
        // Without a netRequest or host, the identity hash from Object is used.
        return super.hashCode();
    }

    /**
     * 正在下载中
     */
    public final boolean isActive() {
        // Any status other than 1 counts as active. setStatus stores unknown values as 1, so for a
        // status set through the builder only 2 and 3 return true. The builder default of 0 also
        // returns true.
        return status != 1;
    }

    /**
     * 已完成
     */
    public final boolean isCompleted() {
        // 3 is the only completed value, and setStatus(3) keeps it unchanged.
        return status == 3;
    }

    /**
     * 解码 XOR 编码的字符串表
     */
    private static String decode(int start, int end, int key) {
        // end is exclusive. For example, decode(0, 27, k) yields 27 chars, each being the table
        // entry XORed with k and narrowed to 16 bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Staging object for DownloadRequest. Its setters store values without checks, except
     * setStatus, and the request is made by passing the builder to the DownloadRequest
     * constructor.
     */
    public static class Builder {
        private NetRequest netRequest;
        private String url;
        private int priority;
        private String filePath;
        private int threadCount;
        private String fileName;
        private String mimeType;
        private DownloadFileType fileType;
        private boolean silent;
        private boolean forceRestart;
        private boolean cacheEnabled;
        private int status;
        private String userAgent;

        /**
         * Defaults are priority -1, zero threads, not silent, no forced restart and no caching.
         * status stays 0 until setStatus is called.
         */
        public Builder() {
            this.priority = -1;
            this.threadCount = 0;
            this.silent = false;
            this.forceRestart = false;
            this.cacheEnabled = false;
        }

        /**
         * 总文件路径
         *
         * @return this
         */
        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * 下载文件格式
         *
         * @return this
         */
        public Builder setFileType(DownloadFileType type) {
            this.fileType = type;
            return this;
        }

        /**
         * 设置下载url/host
         *
         * @return this
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Keeps only 2 and 3. Any other value, such as 0 or 5, is stored as 1.
         */
        public Builder setStatus(int status) {
            this.status = (status == 3 || status == 2)
                    ? status : 1;
            return this;
        }

        /**
         * 设置所有的实际下载信息
         *
         * @return this
         */
        public Builder setNetRequest(NetRequest request) {
            // Keeps the same NetRequest reference, which hashCode and DownloadTask later read.
            this.netRequest = request;
            return this;
        }


        /**
         * 是否强制从头开始下载
         *
         * @return this
         */
        public Builder setForceRestart(boolean forceRestart) {
            this.forceRestart = forceRestart;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCacheEnabled(boolean enable) {
            this.cacheEnabled = enable;
            return this;
        }
    }
}
