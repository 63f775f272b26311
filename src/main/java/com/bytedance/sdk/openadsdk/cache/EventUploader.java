/*
 * Turns a batch of ReportEvents into an upload request for BatchUploader. Each event's payload is
 * appended to a JSON array, which is stored under one key of a wrapper object. The wrapper is
 * handed to the UploadRequestFactory obtained from AdSdkManager. No request is built for a null or
 * empty batch, or while FallbackController is disabled.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.UploadRequestFactory;
import com.bytedance.sdk.openadsdk.core.applist.FallbackController;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploader extends BatchUploader<ReportEvent> {

    private static short[] $ = new short[10];

    private UploadRequestFactory<CacheItem> provider;

    public EventUploader(String tag, String url, Repository repository, UploadRequestFactory callback, BatchUploader.RetryListener retryListener, BatchUploader.LimitProvider limitProvider) {
        super(tag, url, repository, callback, retryListener, limitProvider);
        reportEnabled = true;
        provider = AdSdkManager.getUploadRequestFactory();
    }

    @Override
    public UploadRequest buildRequest(List<ReportEvent> reportEvents) {
        // The factory is fetched again here in case AdSdkManager had none when the constructor
        // ran.
        if (provider == null) {
            provider = AdSdkManager.getUploadRequestFactory();
        }
        if (reportEvents == null || reportEvents.size() == 0) {
            return null;
        }
        if (!FallbackController.isEnabled()) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (ReportEvent rEvent : reportEvents) {
                jsonArray.put(rEvent.payload);
            }
            jsonObject.put($(0, 10, 6346), jsonArray);
        } catch (Exception e) {

        }

        return provider.upload(jsonObject);
    }

    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }
}
