package com.ixtavio.mobad.cmn.service.download;

/**
 * The states of a download requested through AdDownloadClient, each with the service's status,
 * its code (progress percent, or an error code), the download id and its group (the package).
 */
public interface DownloadStatusListener {

    void onStart(int status, int statusCode, String id, String group);

    void onProgress(int status, int statusCode, String id, String group);

    void onPause(int status, int statusCode, String id, String group);

    void onSuccess(int status, int statusCode, String id, String group);

    void onInstalled(int status, int statusCode, String id, String group);

    void onError(int status, int statusCode, String id, String group, String message);

    void onCancel(int status, int statusCode, String id, String group);

    void onGroupFinished(int statusCode, String id, String group);
}
