/*
 * Loads one ad for the slot and renders it as a card whose layout follows the type given at
 * construction, then reports to the listener. A small state machine guards the flow. loadAd moves
 * to loading, and the callback moves to ready when a card view was built or back to init
 * otherwise. destroyAd moves to destroyed, after which loads are refused and late callbacks are
 * dropped. The card calls back on show and click, and clicks go to the shared click handler before
 * the listener hears of them. The listener is optional and each notification checks it for null.
 */
package com.ixtavio.mobad.impl.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.AdTypeParams;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdParams;
import com.ixtavio.mobad.biz.ui.card.IconTextCard;
import com.ixtavio.mobad.biz.ui.card.ImageOnlyCard;
import com.ixtavio.mobad.biz.ui.card.ImageTextCard;
import com.ixtavio.mobad.biz.ui.card.SingleImageCard;
import com.ixtavio.mobad.biz.ui.card.ThreeImageCard;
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

import java.util.UUID;

/**
 * The SDK's own native ad of a card type (1 image only, 2 icon and text, 3 image and text,
 * 4 single image, 5 three images): loaded from the ad server and shown as that card. Clicks go
 * to the click handler.
 */
public final class NativeAdImpl implements NativeAd, AdCardCallback {
    static final int TYPE_IMAGE_ONLY = 1;
    static final int TYPE_ICON_TEXT = 2;
    static final int TYPE_IMAGE_TEXT = 3;
    static final int TYPE_SINGLE_IMAGE = 4;
    static final int TYPE_THREE_IMAGE = 5;
    /**
     * These are the values getState returns; ready means a rendered view is held, and destroyed is
     * never left.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_DESTROYED = 5;
    private final Context context;
    private final String posId;
    private final int type;
    private final AdModelConfig config;
    private final AdClickHandler clickHandler;
    private final NativeAd.NativeAdListener listener;
    private View adView;
    private int state = STATE_INIT;

    public NativeAdImpl(Context context, String posId, int type, AdModelConfig config, AdDispatcher dispatcher,
                        AdReportModel reportModel, AdTypeParams params) {
        this.context = context;
        this.posId = posId;
        this.type = type;
        this.config = config;
        this.clickHandler = new AdClickHandler(context, posId, dispatcher, new TrackReporter(context, reportModel));
        // A null params object leaves the ad without a listener; loading and rendering still run.
        this.listener = params == null ? null : params.listener;
    }

    public NativeAdImpl(Context context, String posId, AdModelConfig config, AdDispatcher dispatcher,
                        AdReportModel reportModel, NativeAdParams params) {
        // Defaults to the image-and-text card.
        this(context, posId, TYPE_IMAGE_TEXT, config, dispatcher, reportModel, params);
    }

    @Override
    public void loadAd() {
        // A call while a load is in flight is ignored, as is any call after destroyAd; from init
        // or ready a new load starts, and on success its view replaces the old one.
        if (state == STATE_LOADING || state == STATE_DESTROYED) {
            return;
        }
        state = STATE_LOADING;
        // Each load uses a fresh random id, so no two requests share one.
        AdLoader.getInstance().requestAdForSlot(context, posId, 4, UUID.randomUUID().toString(), 1, config,
                new AdLoader.LoadCallback() {
                    @Override
                    public void onSuccess(int modeCode, MaterialPicker.Selection selection) {
                        // destroyAd may run while the request is pending; the result is then
                        // dropped and the state stays destroyed.
                        if (state == STATE_DESTROYED) {
                            return;
                        }
                        adView = render(selection.itemData);
                        // A failed render returns to init so loadAd can be called again. For
                        // example, a type of 7 or a non-activity context gives a null view, state
                        // init, and onAdFailed with code -1.
                        state = adView != null ? STATE_READY : STATE_INIT;
                        if (listener == null) {
                            return;
                        }
                        if (adView != null) {
                            listener.onAdReady();
                        } else {
                            listener.onAdFailed(-1, AdErrorMessages.getMessage(-1));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, AdData data) {
                        if (state == STATE_DESTROYED) {
                            return;
                        }
                        // Back to init so the caller may retry.
                        state = STATE_INIT;
                        if (listener != null) {
                            listener.onAdFailed(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * The card of this ad's type with the ad bound; null when the type has no card or the
     * context is no activity.
     */
    private View render(AdItemData item) {
        // Cards need an activity; any other context yields null, which the load callback reports
        // as a failure.
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        // Each branch builds its card with this object as the callback, binds the item and returns
        // the card's root view; the card object itself is not kept.
        switch (type) {
            case TYPE_IMAGE_ONLY: {
                ImageOnlyCard card = new ImageOnlyCard(activity, this);
                card.bindData(item);
                return card.getView();
            }
            case TYPE_ICON_TEXT: {
                IconTextCard card = new IconTextCard(activity, this);
                card.bindData(item);
                return card.getView();
            }
            case TYPE_IMAGE_TEXT: {
                ImageTextCard card = new ImageTextCard(activity, this);
                card.bindData(item);
                return card.getView();
            }
            case TYPE_SINGLE_IMAGE: {
                SingleImageCard card = new SingleImageCard(activity, this);
                card.bindData(item);
                return card.getView();
            }
            case TYPE_THREE_IMAGE: {
                ThreeImageCard card = new ThreeImageCard(activity, this);
                card.bindData(item);
                return card.getView();
            }
            // Any type outside 1 to 5 has no card.
            default:
                return null;
        }
    }

    @Override
    public View getAdView() {
        // While a reload is in flight the previous view is still held but not returned, because
        // the state is loading rather than ready.
        return state == STATE_READY ? adView : null;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void destroyAd() {
        // Once set, loadAd returns early, and pending load callbacks see this state and do
        // nothing.
        state = STATE_DESTROYED;
        adView = null;
    }

    @Override
    public void onAdShow(AdItemData adItemData) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClick(View view, AdItemData adItemData, ClickArea area) {
        // Button clicks are reported as button actions and all other areas as main actions, before
        // the listener is told.
        clickHandler.handleClick(adItemData, true, null,
                area == ClickArea.BUTTON ? ActionType.BUTTON : ActionType.MAIN, view, null, null);
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
