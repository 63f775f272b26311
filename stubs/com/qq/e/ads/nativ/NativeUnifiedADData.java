// Stand-in for the GDT ad network SDK's self-rendered ad data, built from the position that loaded it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    public static final int PATTERN_TYPE_SINGLE_IMAGE = 1;
    private final String posId;
    private final int index;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() { return "Ad " + posId + "#" + index; }
    public String getDesc() { return "Position " + posId; }
    public String getIconUrl() { return null; }
    public String getImgUrl() { return "file:///android_asset/" + posId + ".png"; }
    public List<String> getImgList() { return Collections.singletonList(getImgUrl()); }
    public int getAdPatternType() { return PATTERN_TYPE_SINGLE_IMAGE; }
    public boolean isAppAd() { return false; }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * This stub ignores the container and layout parameters and reports exposure as soon as the ad
     * is bound, whereas the real SDK places its own views in the container and reports exposure
     * once the ad is shown on screen.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                });
            }
        }
        if (eventListener != null) {
            eventListener.onADExposed();
        }
    }

    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        listener.onVideoInit();
        listener.onVideoError(new com.qq.e.comm.util.AdError(5002, "no video for a single-image ad"));
    }

    public void resume() {
    }

    public void destroy() {
        eventListener = null;
    }
}
