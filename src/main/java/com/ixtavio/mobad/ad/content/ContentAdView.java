package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The host's view that a content list entry is bound to.
 */
public class ContentAdView extends FrameLayout {
    public ContentAdView(Context context) {
        super(context);
    }

    public ContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
