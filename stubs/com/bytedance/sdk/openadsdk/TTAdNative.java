// Stand-in for the TT ad network SDK's ad loader. It serves every request that names a code id once the SDK
// has an app id, answering on the main thread with ads built from the request; other requests get onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final TTAdConfig config;

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    private boolean refuse(AdSlot slot, ErrorListener listener) {
        System.out.println("[tt-network] load codeId=" + slot.getCodeId());
        // Only a missing app id or code id fails here, while the real SDK asks its server for the
        // ad and can fail for other reasons too.
        if (config.appId == null || config.appId.isEmpty() || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            MAIN.post(() -> listener.onError(40006, "no ad for code id " + slot.getCodeId()));
            return true;
        }
        return false;
    }

    private List<TTNativeExpressAd> expressAds(AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) {
            ads.add(new TTNativeExpressAd(context, slot));
        }
        return ads;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (!refuse(slot, listener)) {
            MAIN.post(() -> listener.onNativeExpressAdLoad(expressAds(slot)));
        }
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadBannerExpressAd(slot, listener);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (refuse(slot, listener)) {
            return;
        }
        MAIN.post(() -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd(context, slot, i));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (!refuse(slot, listener)) {
            MAIN.post(() -> {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                // Cached is reported straight after load here, while the real SDK reports it only
                // once the video has downloaded.
                listener.onFullScreenVideoCached();
            });
        }
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!refuse(slot, listener)) {
            MAIN.post(() -> {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            });
        }
    }

    /**
     * The timeout is ignored and onTimeout never fires here, while the real SDK calls onTimeout
     * when loading takes longer than it.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (!refuse(slot, listener)) {
            MAIN.post(() -> listener.onSplashAdLoad(new TTSplashAd(context)));
        }
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
