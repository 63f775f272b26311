package com.ixtavio.mobad.biz.ui.widget.card;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of a native ad card, scaled to fill its place.
 */
public class CardImageView extends ImageView {
    public CardImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
