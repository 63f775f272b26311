package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A native feed ad whose texts and images the host lays out itself, then registers its views.
 */
public interface NativeAdData extends FeedAdItem {
    String getTitle();

    String getDescription();

    String getButtonText();

    String getSourceName();

    int getImageMode();

    List<MaterialData> getImages();

    List<MaterialData> getIcons();

    MaterialData getMaterialInfo();

    boolean isAdValid();

    void setAdInteractionListener(NativeAdListener listener);

    void registerInteractionViews(Context context, FrameLayout container, List<View> clickViews);

    void bindView(Context context, FrameLayout videoContainer, NativeAdVideoListener listener);

    void removeAdView();
}
