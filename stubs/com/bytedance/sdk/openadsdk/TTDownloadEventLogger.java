// Stand-in for the TT ad network SDK's download-event logger that an app may hand in (the network itself is not rebuilt here).
package com.bytedance.sdk.openadsdk;

import com.ss.android.download.api.event.DownloadEvent;

public interface TTDownloadEventLogger {
    void onEvent(DownloadEvent event);

    void onV3Event(DownloadEvent event);

    boolean shouldFilterOpenSdkLog();
}
