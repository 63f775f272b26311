/*
 * Loads ads for the slot through the shared ad loader and offers each one as a view holder that
 * renders an image-and-text card. doLoad starts the request. On success it wraps every ad item in
 * a Holder and passes the list to notifyAdLoaded; errors go to notifyAdFailed. The caller then
 * calls render on each holder, which builds the card, applies the requested size and reports
 * success or failure. The card calls back into its holder on show and click, and the holder routes
 * clicks to the shared click handler before notifying the callback.
 */
package com.ixtavio.mobad.impl.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.biz.ui.card.ImageTextCard;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.statead.BaseAdAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own native template ad: each loaded ad rendered as an image and text card of the
 * requested size. Clicks go to the click handler.
 */
public final class TemplateAdImpl extends BaseAdAdapter {
    private final Context context;
    private final String posId;
    private final AdRequestConfig requestConfig;
    private final AdModelConfig config;
    private final AdClickHandler clickHandler;

    public TemplateAdImpl(Context context, String posId, AdRequestConfig requestConfig, AdModelConfig config,
                          AdDispatcher dispatcher, AdReportModel reportModel, AdCallback callback) {
        super(callback);
        this.context = context;
        this.posId = posId;
        this.requestConfig = requestConfig;
        this.config = config;
        // One click handler, with its track reporter, serves every holder this adapter creates.
        this.clickHandler = new AdClickHandler(context, posId, dispatcher, new TrackReporter(context, reportModel));
    }

    @Override
    protected boolean doLoad(String adId) {
        AdLoader.getInstance().requestAdForSlot(context, posId, 4, adId, 1, config, new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(int modeCode, MaterialPicker.Selection selection) {
                List<AdViewHolder> holders = new ArrayList<AdViewHolder>();
                for (AdItemData item : selection.adData.getAdItems()) {
                    holders.add(new Holder(item));
                }
                notifyAdLoaded(holders);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, AdData data) {
                notifyAdFailed(errorCode, errorMsg);
            }
        });
        return true;
    }

    private final class Holder implements AdViewHolder, AdCardCallback {
        private final AdItemData item;
        /**
         * Null until render succeeds and again after destroy, so getView returns null outside that
         * window.
         */
        private View view;
        private Object tag;

        Holder(AdItemData item) {
            this.item = item;
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Builds the card; a context that is no activity cannot hold one.
         */
        @Override
        public void render() {
            if (!(context instanceof Activity)) {
                // Reports error code -1 with the message AdErrorMessages gives for it; no card is
                // built and the view stays null.
                notifyRenderFail(new AdErrorInfo(-1, AdErrorMessages.getMessage(-1)), this);
                return;
            }
            ImageTextCard card = new ImageTextCard((Activity) context, this);
            card.bindData(item);
            view = card.getView();
            // The size is set only when both width and height are positive; otherwise the card
            // keeps the layout it was built with. For example, a width of 300 with a height of 0
            // leaves the card untouched.
            if (requestConfig != null && requestConfig.width > 0 && requestConfig.height > 0) {
                view.setLayoutParams(new android.view.ViewGroup.LayoutParams(requestConfig.width, requestConfig.height));
            }
            notifyRenderSuccess(this);
        }

        @Override
        public void destroy() {
            view = null;
        }

        @Override
        public Object getTag() {
            return tag;
        }

        @Override
        public void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public void onAdShow(AdItemData adItemData) {
            notifyAdShow(this);
        }

        @Override
        public void onAdClick(View v, AdItemData adItemData, ClickArea area) {
            // A click on the button area is reported as a button action and any other area as a
            // main action; the callback hears of the click only after the handler has run.
            clickHandler.handleClick(adItemData, true, null,
                    area == ClickArea.BUTTON ? ActionType.BUTTON : ActionType.MAIN, v, null, null);
            notifyAdClick(this);
        }
    }
}
