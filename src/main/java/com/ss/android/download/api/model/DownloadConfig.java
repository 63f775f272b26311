package com.ss.android.download.api.model;

import org.json.JSONObject;

/**
 * How the events of one ad download are logged: tags, labels and flags.
 */
public interface DownloadConfig {

    String getLogTag();

    String getLogId();

    String getSessionId();

    String getShowTag();

    String getSource();

    String getClickUrl();

    String getShowUrl();

    String getDeepLinkUrl();

    String getFinishUrl();

    String getInstallUrl();

    String getOpenUrl();

    JSONObject getConfigJson();

    int getSendFlag();

    int getCheckMode();

    boolean getLogType();

    boolean isLocal();

    boolean isLogEnabled();
}
