package com.ixtavio.mobad.banner.view;

import android.view.View;

/**
 * A click on the title overlay's button takes the overlay's action at the recorded place.
 */
final class TitleClickListener implements View.OnClickListener {
    private final TitleOverlay overlay;
    private final int[] location;

    TitleClickListener(TitleOverlay overlay, int[] location) {
        this.overlay = overlay;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        overlay.material.onAction(v, location);
    }
}
