/*
 * Hands reports and requests to resend stored events to MultiProProvider instead of sending
 * anything itself; release does nothing.
 */
package com.bytedance.sdk.openadsdk.tracking;

import com.bytedance.sdk.openadsdk.multipro.provider.MultiProProvider;

import java.util.List;

public class MultiProcessEventUploader implements EventUploadApi {
    @Override
    public void report(String str, List<String> list, boolean z) {
        MultiProProvider.notifyListUpdated(str, list, z);
    }

    @Override
    public void reportStored(String str) {
        MultiProProvider.requestByKey(str);
    }

    @Override
    public void release() {

    }
}
