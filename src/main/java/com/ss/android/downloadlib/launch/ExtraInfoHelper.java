package com.ss.android.downloadlib.launch;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Adds the ad's and the download's details to an event's JSON.
 */
public final class ExtraInfoHelper {

    private ExtraInfoHelper() {
    }

    /** Copies the record's extra JSON into the event, keeping keys the event already has. */
    public static void appendAdExtra(StatRecord record, JSONObject json) {
        if (record == null || json == null || record.getExtraJson() == null) {
            return;
        }
        JSONObject extra = record.getExtraJson();
        try {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!json.has(key)) {
                    json.put(key, extra.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The download's status and byte counts; nothing for an unknown download. */
    public static void appendDownloadExtra(JSONObject json, int downloadId) {
        DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(downloadId);
        if (info == null || json == null) {
            return;
        }
        try {
            json.put("download_status", info.getStatus());
            json.put("current_bytes", info.getCurBytes());
            json.put("total_bytes", info.getTotalBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
