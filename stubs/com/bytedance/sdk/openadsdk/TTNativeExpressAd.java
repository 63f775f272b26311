// Stand-in for the TT ad network SDK's template ad: render() makes a plain view of the requested size;
// showing and clicking it call the interaction listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    public static final int INTERACTION_TYPE_BROWSER = 2;
    private final View view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        this.view = new View(context);
        view.setBackgroundColor(Color.rgb(40, 90, 160));
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.max(slot.width, 1), Math.max(slot.height, 1)));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, INTERACTION_TYPE_BROWSER);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setSlideIntervalTime(int millis) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /**
     * Rendering always succeeds here with a blank view of the slot's size, where the SDK draws the
     * ad's creative and can report onRenderFail instead.
     */
    public void render() {
        TTAdNative.MAIN.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.width, slot.height);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        if (listener != null) {
            listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
        }
    }

    public void destroy() {
        if (listener instanceof AdInteractionListener) {
            ((AdInteractionListener) listener).onAdDismiss();
        }
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
