/*
 * A read-only description of the app an ad offers: ids, urls, package, file and save names, event
 * and logging tags, version, headers, mirror urls, type and mode numbers, limits and flags. It
 * declares getters only, so each implementation decides how these values are held and whether any
 * of them may be null or empty. getDeepLink returns a DeepLink object, and getExtraJson and
 * getExtraParams return JSON objects rather than strings.
 */
package com.ss.android.download.api.model;

import com.ss.android.download.api.link.DeepLink;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The app an ad offers for download, as the host describes it.
 */
public interface DownloadModel {

    long getId();

    long getDownloadId();

    String getDownloadUrl();

    String getPackageName();

    String getTitle();

    String getFileName();

    String getSavePath();

    String getCategory();

    String getChannel();

    String getLabel();

    String getTag();

    String getModelTag();

    long getModelId();

    String getEventName();

    String getEventSource();

    String getEventTag();

    long getEventId();

    String getScreen();

    int getSourceType();

    int getNetworkType();

    long getTimestamp();

    int getVersionCode();

    String getVersionName();

    String getLogExtra();

    String getNotificationTag();

    String getDownloadTag();

    String getStoreKey();

    String getFilePath();

    String getExtraData();

    DeepLink getDeepLink();

    JSONObject getExtraJson();

    JSONObject getExtraParams();

    Map<String, String> getHeaders();

    List<String> getMirrorUrls();

    int getAppType();

    int getModelType();

    int getDownloadMode();

    int getMaxTasks();

    int getBufferSize();

    boolean isAd();

    boolean isValid();

    boolean isDebug();

    boolean isStatic();

    boolean isEnabled();

    boolean isForceDownload();

    boolean isDeleteOnFail();

    boolean isAppAdEnabled();

    boolean shouldShowToast();
}
