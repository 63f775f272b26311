package com.ixtavio.cmn.module.ui.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;

/**
 * A text button: its background is one asset image when idle and another while pressed, or a drawable resource.
 */
public class AdLabelView extends TextView {

    public AdLabelView(Context context, String normalImage, String pressedImage) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, AssetImageLoader.loadDrawable(context, pressedImage));
        background.addState(new int[0], AssetImageLoader.loadDrawable(context, normalImage));
        setBackground(background);
        setClickable(true);
    }

    public AdLabelView(Context context, int backgroundRes) {
        super(context);
        setBackgroundResource(backgroundRes);
        setClickable(true);
    }
}
