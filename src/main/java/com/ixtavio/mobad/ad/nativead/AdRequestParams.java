package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * Listener of a native feed ad request.
 */
public interface AdRequestParams {
    void onAdLoaded(List<FeedAdItem> items);

    void onAdFailed(int errorCode, String errorMsg);
}
