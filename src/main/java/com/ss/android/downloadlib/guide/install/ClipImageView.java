/*
 * Image view that, once enableClip has been called, clips its drawing to a rounded rectangle
 * covering the whole view before the normal image draw runs. setCornerRadius supplies the
 * per-corner radii that onDraw turns into the clip path. init prepares the reusable path and
 * rectangle, plus an anti-aliased stroke paint whose color comes from a masked string.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ss.android.downloadlib.launch.AppUtils;

public class ClipImageView extends ImageView {

    private Paint borderPaint;
    private float[] radii;

    private boolean clipEnabled;
    private Path clipPath;

    private RectF clipRect;

    /**
     * XOR-masked characters that decodeString turns into the border color string.
     */
    private static short[] encodedStrings = {4208, 4151, 4151, 4151, 4151, 4151, 4151};

    /**
     * Zero or negative values are ignored and leave any earlier radii in place. The array holds
     * eight equal values, an x and a y radius for each of the four corners, which is the layout
     * Path.addRoundRect expects.
     */
    public final void setCornerRadius(int n)
    {
        if (n > 0)
        {
            float f = n;
            radii = new float[]{f, f, f, f, f, f, f, f};

        }
    }

    private void init(Context context) {

        this.clipPath = new Path();
        this.clipRect = new RectF();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the stroke width is half a dp converted to pixels.
        this.borderPaint = new Paint(1);
        this.borderPaint.setStrokeWidth(AppUtils.dpToPx(context, 0.5f));
        this.borderPaint.setColor(Color.parseColor(decodeString(0, 7, 4179)));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (this.clipEnabled) {
            // The path is rebuilt on every draw from the current width and height, so the clip
            // follows size changes without any extra hook.
            this.clipPath.reset();
            this.clipRect.set(0.0f, 0.0f, getWidth(), getHeight());
            if (this.radii != null) {
                this.clipPath.addRoundRect(this.clipRect, this.radii, Path.Direction.CW);
            }
            // Flags 3 add anti-aliasing and bitmap filtering for this canvas, which smooths the
            // clipped edge.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.clipPath(this.clipPath);
        }
        super.onDraw(canvas);

    }



    public final void enableClip() {

        this.clipEnabled = true;
    }

    public ClipImageView(Context context, AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        init(context);

    }


    public ClipImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context);

    }

    public ClipImageView(Context context)
    {
        super(context);
        init(context);

    }

    /**
     * XORs each entry from start (inclusive) to end (exclusive) with key to produce one char, so
     * the result has end - start chars.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
