package com.ixtavio.mobad.banner.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where the title overlay's button is pressed and released: x and y of each.
 */
final class TitleTouchListener implements View.OnTouchListener {
    private final int[] location;

    TitleTouchListener(TitleOverlay overlay, int[] location) {
        this.location = location;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            location[0] = (int) event.getRawX();
            location[1] = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            location[2] = (int) event.getRawX();
            location[3] = (int) event.getRawY();
        }
        return false;
    }
}
