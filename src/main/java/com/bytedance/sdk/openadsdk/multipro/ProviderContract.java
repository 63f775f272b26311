package com.bytedance.sdk.openadsdk.multipro;

import android.net.Uri;

/**
 * A provider handler that names itself by getName and answers getType through handleRequest.
 */
public interface ProviderContract extends ProviderHandler {
    String getName();

    String handleRequest(Uri uri);

    @Override
    default String getProviderName() {
        return getName();
    }

    @Override
    default String getType(Uri uri) {
        return handleRequest(uri);
    }
}
