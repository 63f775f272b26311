// Stand-in for the TT ad network SDK's splash ad: a plain view that reports its show when attached and
// its time-over one second later.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(230, 120, 30));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, TTNativeExpressAd.INTERACTION_TYPE_BROWSER);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, TTNativeExpressAd.INTERACTION_TYPE_BROWSER);
                    // Time-over comes after a fixed one-second delay here, not from the splash
                    // ad's own countdown as in the SDK.
                    TTAdNative.MAIN.postDelayed(() -> {
                        if (listener != null) {
                            listener.onAdTimeOver();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
