package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A native ad whose texts and images the host lays out itself, then binds to its views.
 */
public interface INativeAd extends FeedAdItem {
    String getTitle();

    String getDesc();

    String getActionText();

    String getExtraInfo();

    int getCreativeType();

    List<MaterialData> getIconList();

    List<MaterialData> getImageList();

    MaterialData getAdSource();

    boolean isValid();

    void setListener(INativeAdListener listener);

    void bindAdToView(Context context, FrameLayout container, List<View> clickViews);

    void bindMediaView(Context context, FrameLayout videoContainer, NativeAdVideoListener listener);

    void destroy();
}
