/*
 * Gives every caller in the process the same EventUploadApi, created on first use.
 */
package com.bytedance.sdk.openadsdk.tracking;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;

/**
 * The process's tracking uploader: in multi-process mode it forwards to the provider's process.
 */
public final class EventUploadHolder {
    /**
     * volatile lets the unlocked first check in getUploader see a fully built uploader.
     */
    private static volatile EventUploadApi uploader;

    private EventUploadHolder() {
    }

    public static EventUploadApi getUploader() {
        if (uploader == null) {
            synchronized (EventUploadHolder.class) {
                if (uploader == null) {
                    // The choice is made once per process: a MultiProcessEventUploader in
                    // multi-process mode, otherwise an EventUploader backed by a
                    // DatabaseEventStore on the SDK context.
                    uploader = MultiProcessUtils.isMultiProcess() ? new MultiProcessEventUploader()
                            : new EventUploader(AdSdkManager.getContext(), new DatabaseEventStore(AdSdkManager.getContext()));
                }
            }
        }
        return uploader;
    }
}
