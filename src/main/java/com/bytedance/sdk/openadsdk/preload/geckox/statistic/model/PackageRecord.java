/*
 * Mutable record with public fields that tracks one package through an update pass. The fields
 * form two parallel groups: the full package (download, check, apply) and its patch (download,
 * check, merge, apply, with no merge for the full package). The id fields are boxed Long, so null
 * marks a missing full package or patch. Both failure lists start empty rather than null, so
 * callers can add to them directly.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What happened to one package in an update pass, for the full package and for its patch.
 */
public class PackageRecord {
    public String groupName;
    public String accessKey;
    public String channel;
    public String ac;
    public Long id;
    public Long patchId;

    public String downloadUrl;
    public long downloadStartTime;
    public long downloadEndTime;
    public boolean downloadSuccess;
    /**
     * Holds the same url and reason pairs that StatisticModel's entries carry.
     */
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> downloadFailRecords = new ArrayList<>();
    public boolean checkSuccess;
    public String checkError;
    public long activeCheckTime;
    public long applyTime;
    public boolean applySuccess;
    public String applyError;

    public String patchDownloadUrl;
    public long patchDownloadStartTime;
    public long patchDownloadEndTime;
    public boolean patchDownloadSuccess;
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> patchDownloadFailRecords = new ArrayList<>();
    public boolean patchCheckSuccess;
    public String patchCheckError;
    /**
     * Merging exists only on the patch path.
     */
    public boolean patchMergeSuccess;
    public String patchMergeError;
    public long patchActiveCheckTime;
    public long patchApplyTime;
    public boolean patchApplySuccess;
    public String patchApplyError;
}
