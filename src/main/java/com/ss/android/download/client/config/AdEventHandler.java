package com.ss.android.download.client.config;

import com.ss.android.download.api.event.DownloadEvent;

/**
 * The host's receiver of the library's events.
 */
public interface AdEventHandler {

    void onEvent(DownloadEvent event);

    void onEventDeferred(DownloadEvent event);
}
