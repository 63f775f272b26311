/*
 * Base for fallback express-ad views: subclasses fill in the ad, size and tag fields and implement
 * dispatchEvent, while setViewClickable wires a view's taps to handleActionClick, which dispatches
 * type 1 with no area info.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.ClickAreaInfo;

/**
 * A plain view drawn by the SDK when an express ad cannot render its own.
 */
public abstract class BackupView extends FrameLayout {
    protected Context context;
    protected AdInfo adInfo;
    protected int width;
    protected int height;
    protected String tag;

    public BackupView(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract void dispatchEvent(int type, ClickAreaInfo clickAreaInfo);

    public String getTitle() {
        // Returns null until a subclass sets adInfo; getDescription behaves the same way.
        return adInfo == null ? null : adInfo.getTitle();
    }

    public String getDescription() {
        return adInfo == null ? null : adInfo.getSummary();
    }

    /**
     * The action button was pressed: the ad's click.
     */
    protected void handleActionClick() {
        dispatchEvent(1, null);
    }

    protected void setViewClickable(View view, boolean clickable) {
        view.setClickable(clickable);
        // Passing false only turns clickability off and leaves any listener set by an earlier call
        // in place.
        if (clickable) {
            view.setOnClickListener(v -> handleActionClick());
        }
    }
}
