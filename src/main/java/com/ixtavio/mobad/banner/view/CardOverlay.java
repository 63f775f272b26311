/*
 * Builds the overlay shown over a finished ad video. BaseOverlay's constructor calls
 * initBackground, initContent and initAction in that order, so the full-size dim view is added
 * first and lies under the centred content. A click anywhere on the overlay passes the view to the
 * material with a null location.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The card over a finished ad video: a dimmed background with a replay sign; a click on it takes
 * the material's action.
 */
public final class CardOverlay extends BaseOverlay {
    public CardOverlay(Context context, AdMaterial material) {
        super(context, material);
    }

    @Override
    protected void initBackground() {
        View background = new View(context);
        // This is ARGB black at alpha 0x99, about 60% opaque.
        background.setBackgroundColor(0x99000000);
        rootLayout.addView(background, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void initContent() {
        TextView replay = new TextView(context);
        replay.setText("\u21bb");
        replay.setTextColor(Color.WHITE);
        replay.setTextSize(28);
        contentLayout.addView(replay, new RelativeLayout.LayoutParams(-2, -2));
    }

    @Override
    protected void initAction() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                material.onAction(v, null);
            }
        });
    }
}
