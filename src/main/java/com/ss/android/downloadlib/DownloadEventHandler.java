/*
 * Forwards downloader events to the event logger, but only for downloads that map to a StatRecord
 * in AdInfoManager; others are dropped without any report. For one event type it first copies the
 * JSON, adds download details and a size value read from the task's ETag string as JSON, then
 * reports the enriched copy.
 */
package com.ss.android.downloadlib;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.report.EventListener;

import org.json.JSONObject;

public final class DownloadEventHandler implements EventListener {
    /**
     * The event type and JSON keys are slices of this table read through decodeString.
     */
    private static short[] ENCODED = {5697, 5702, 5723, 5724, 5705, 5700, 5700, 5751, 5726, 5697, 5709, 5727, 5751, 5722,
            5709, 5723, 5725, 5700, 5724, 8748, 8753, 8765, 8763, 8744, 9442, 9440, 9451, 9450, 9443, 9424, 9446, 9451};

    @Override
    public final void onDownloadEvent(DownloadInfo info, String type, JSONObject json) {
        StatRecord record = AdInfoManager.getInstance().getStatRecord(info);
        if(record == null) {
            return;
        }
        if(decodeString(0, 19, 5672).equals(type)) {
            // Works on a copy so the caller's JSON object stays unchanged.
            json = AppUtils.copyJson(json);
            AdDownloadEventHandler.buildDownloadInfoJson(json, info);
            // A failure to parse the ETag as JSON or to write the value is swallowed, so the event
            // is still reported, just without the size field.
            try {
                String etag = info.getETag();
                long fileSize = AppUtils.optLongValue(new JSONObject(etag), decodeString(19, 24, 8777));
                json.put(decodeString(24, 32, 9359), fileSize);
            } catch (Exception e) {
            }
        }

        EventLogger.getInstance();
        EventLogger.reportWithExtra(type, json, record);
    }

    // XOR-decodes the slice [start, end) of ENCODED with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
