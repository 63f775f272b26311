package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The host's view that a content list entry is bound to.
 */
public class ContentAdContainer extends FrameLayout {
    public ContentAdContainer(Context context) {
        super(context);
    }

    public ContentAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
