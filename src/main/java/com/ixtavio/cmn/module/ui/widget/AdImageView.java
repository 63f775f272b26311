/*
 * An image view that clips its drawing to a rounded rectangle, with the radius converted once from
 * dp to pixels.
 */
package com.ixtavio.cmn.module.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;

/**
 * An image view with rounded corners of the given radius in dp.
 */
public class AdImageView extends ImageView {
    private final float radiusPx;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public AdImageView(Context context, float radiusDp) {
        super(context);
        this.radiusPx = DisplayUtils.dipToPx(context, radiusDp);
    }

    public AdImageView(Context context, int radiusDp) {
        this(context, (float) radiusDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds and path are rebuilt on each draw so that a size change is picked up; they
        // are reused fields, so a frame allocates nothing.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radiusPx, radiusPx, Path.Direction.CW);
        // Saving before clipPath and restoring after keeps the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
