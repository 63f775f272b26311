// Stand-in for the TT ad network SDK's self-rendered ad data, built from the request that loaded it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    private final Context context;
    protected final AdSlot slot;
    protected final int index;
    private View adView;

    TTNativeAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
    }

    /**
     * Title, description, button text and image are made up here from the slot's code id and
     * index, where the SDK returns the loaded ad's own content.
     */
    public String getTitle() {
        return "Ad " + slot.getCodeId() + "#" + index;
    }

    public String getDescription() {
        return "Code " + slot.getCodeId();
    }

    public String getButtonText() {
        return "Open";
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage("file:///android_asset/" + slot.getCodeId() + ".png"));
    }

    public TTImage getIcon() {
        return null;
    }

    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
    }

    public View getAdView() {
        if (adView == null) {
            adView = new View(context);
        }
        return adView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> listener.onAdClicked(view, this));
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(view -> listener.onAdCreativeClick(view, this));
            }
        }
        listener.onAdShow(this);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
