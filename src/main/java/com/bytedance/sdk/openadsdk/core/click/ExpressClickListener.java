/*
 * Adds a hook that subclasses implement and that receives the raw down and up coordinates before
 * AdClickHandler's click handling. The hook runs first even when the express controller path then
 * consumes the click.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

public abstract class ExpressClickListener extends AdClickHandler {

    protected abstract void onPreClick(View view, int downX, int downY, int upX, int upY);

    @Override
    public void onAdClick(View view, int downX, int downY, int upX, int upY) {
        onPreClick(view, downX, downY, upX, upY);
        super.onAdClick(view, downX, downY, upX, upY);
    }

    public ExpressClickListener(@NonNull Context context, @NonNull AdInfo model, @NonNull String slot,
                                int adType) {
        super(context, model, slot, adType);
    }
}
