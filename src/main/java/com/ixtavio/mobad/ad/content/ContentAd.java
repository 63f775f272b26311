package com.ixtavio.mobad.ad.content;

import java.util.List;

/**
 * Content (article and video) ads of a position, loaded page by page as a list.
 */
public interface ContentAd {
    void load();

    interface ContentAdListener {
        void onAdLoaded(List<ContentItem> items);

        void onAdFailed(int errorCode, String errorMsg);
    }
}
