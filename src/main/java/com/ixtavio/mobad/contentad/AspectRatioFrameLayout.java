/*
 * Frame layout with a black background that turns loose measure specs into exact ones matching a
 * 16:9 width-to-height ratio, then lets FrameLayout measure its children with them. When both
 * specs are already exact, they pass through unchanged, so the ratio holds only if the parent
 * supplies it.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // fixedW16H9W is the height for the given width (width*9/16), and fixedW9H16H is the width
        // for the given height (height*16/9). For example, width 1080 gives 9720/16 = 607, and
        // height 900 gives 14400/9 = 1600.
        final int fixedHeight = widthSize * 9;
        final int fixedWidth = heightSize * 16;
        final int fixedW16H9W = fixedHeight / 16;
        final int fixedW9H16H = fixedWidth / 9;

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // 1 EXACT_EXACT
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // The height is capped by the space available, so the ratio gives way when space is
            // short. For example, an exact width of 1080 with at most 500 height gives 500, not
            // 607.
            if (heightMode == MeasureSpec.AT_MOST) {
                // 2 EXACT_AT_MOST
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(fixedW16H9W, heightSize),
                        MeasureSpec.EXACTLY);
            } else {
                // 3 EXACT_UNSPECIFIED
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW16H9W, MeasureSpec.EXACTLY);
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                // 4 AT_MOST_EXACT
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(fixedW9H16H, widthSize),
                        MeasureSpec.EXACTLY);
            } else {
                // 5 UNSPECIFIED_EXACT
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW9H16H, MeasureSpec.EXACTLY);
            }
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // An AT_MOST width with an UNSPECIFIED height takes the full available width and
            // derives the height from it.
            if (heightMode != MeasureSpec.AT_MOST) {
                // 6 AT_MOST_UNSPECIFIED
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW16H9W, MeasureSpec.EXACTLY);
            } else {
                // 7 AT_MOST_AT_MOST
                int tmpW16H9W = heightSize / 9;
                int tmpW9H16H = widthSize / 16;
                if (tmpW16H9W > tmpW9H16H) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW16H9W, MeasureSpec.EXACTLY);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW9H16H, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                }
            }
        } else {
            // An UNSPECIFIED width with an AT_MOST height uses the whole height and derives the
            // width from it.
            if (heightMode == MeasureSpec.AT_MOST) {
                // 8 UNSPECIFIED_AT_MOST
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW9H16H, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else {
                // 9 UNSPECIFIED_UNSPECIFIED
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedW16H9W, MeasureSpec.EXACTLY);
            }
        }
        // Children are measured with the adjusted exact specs, which fixes this layout's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
