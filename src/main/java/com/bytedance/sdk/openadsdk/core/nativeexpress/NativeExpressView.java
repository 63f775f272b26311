/*
 * Express-ad view that stores the size the app asked for and turns every dispatched event into one
 * ClickPolicy.handleClick call.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.ClickPolicy;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.ClickAreaInfo;

/**
 * The view of an express ad, sized as the app asked (in dp); a click in it opens the ad.
 */
public class NativeExpressView extends FrameLayout {
    private final AdInfo adInfo;
    /**
     * Kept only for the getters; nothing here applies them to the layout.
     */
    private final int expectWidth;
    private final int expectHeight;

    public NativeExpressView(Context context, AdInfo adInfo, int expectWidth, int expectHeight) {
        super(context);
        this.adInfo = adInfo;
        this.expectWidth = expectWidth;
        this.expectHeight = expectHeight;
    }

    public int getExpectExpressWidth() {
        return expectWidth;
    }

    public int getExpectExpressHeight() {
        return expectHeight;
    }

    public void dispatchEvent(int type, ClickAreaInfo clickAreaInfo) {
        // The event type and click area are not passed on; every call sends the same fixed
        // arguments, tagged "express", whatever type arrives.
        ClickPolicy.handleClick(getContext(), adInfo, type, null, null, "express", null, false);
    }
}
