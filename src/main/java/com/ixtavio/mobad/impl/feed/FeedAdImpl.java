/*
 * Loads one batch of ads for the slot through the shared ad loader and hands them to the listener
 * as feed items. doLoad starts the asynchronous request. The loader callback then either wraps
 * every ad item of the selection in an Item and passes the list to notifyAdLoaded, or forwards the
 * loader's error code and message to notifyAdFailed.
 */
package com.ixtavio.mobad.impl.feed;

import android.content.Context;

import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.statead.BaseFeedAdAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own native feed: the ad items of one load, handed to the listener.
 */
public final class FeedAdImpl extends BaseFeedAdAdapter {
    private final Context context;
    private final String posId;
    private final AdModelConfig config;

    public FeedAdImpl(Context context, String posId, AdModelConfig config, AdDispatcher dispatcher,
                      AdReportModel reportModel, AdRequestParams listener) {
        super(listener);
        // Holds the application context rather than the caller's, so an activity passed in is not
        // retained by this adapter.
        this.context = context.getApplicationContext();
        this.posId = posId;
        this.config = config;
    }

    @Override
    protected boolean doLoad(String adId) {
        AdLoader.getInstance().requestAdForSlot(context, posId, 4, adId, 1, config, new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(int modeCode, MaterialPicker.Selection selection) {
                List<FeedAdItem> items = new ArrayList<FeedAdItem>();
                // One Item per ad item, in the order the selection lists them; an empty item list
                // still reaches notifyAdLoaded as an empty list.
                for (AdItemData item : selection.adData.getAdItems()) {
                    items.add(new Item(item));
                }
                notifyAdLoaded(items);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, AdData data) {
                notifyAdFailed(errorCode, errorMsg);
            }
        });
        // True only means the request was started; the outcome arrives later through one of the
        // two callbacks.
        return true;
    }

    /**
     * One ad of the feed.
     */
    public static final class Item implements FeedAdItem {
        public final AdItemData adItemData;

        Item(AdItemData adItemData) {
            this.adItemData = adItemData;
        }
    }
}
