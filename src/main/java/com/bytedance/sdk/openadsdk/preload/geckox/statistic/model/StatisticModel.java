/*
 * Upload payload made of one Common block plus a list of per-package entries. The list starts
 * empty, so entries can be appended without a null check. Each entry reuses the nested
 * DownloadFailRecords type, which PackageRecord also uses for its failure lists.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * A statistics upload: who sends it and one entry per package event.
 */
public class StatisticModel {
    public Common common;
    public List<PackageStatisticModel> packages = new ArrayList<>();

    /**
     * One entry per package event. Boxed fields such as id, patchId, downloadRetryTimes,
     * activeCheckDuration and applyDuration can be null to mark a value as absent, while primitive
     * fields default to 0.
     */
    public static class PackageStatisticModel {
        public int statsType;
        public String logId;
        public String groupName;
        public String accessKey;
        public String channel;
        public String ac;
        public Long id;
        public Long patchId;
        public String errCode;
        public String errMsg;
        public Integer downloadRetryTimes;
        public String downloadUrl;
        public List<DownloadFailRecords> downloadFailRecords;
        public long downloadDuration;
        public Long activeCheckDuration;
        public Long applyDuration;
        public int cleanType;
        public int cleanStrategy;
        public long cleanDuration;

        /**
         * Immutable pair of the URL that failed and the reason it failed.
         */
        public static class DownloadFailRecords {
            public final String url;
            public final String reason;

            public DownloadFailRecords(String url, String reason) {
                this.url = url;
                this.reason = reason;
            }
        }
    }
}
