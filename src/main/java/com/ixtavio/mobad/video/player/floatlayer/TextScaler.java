/*
 * Scales the view it is attached to up by the factor on press, and back to 1 on release or cancel.
 */
package com.ixtavio.mobad.video.player.floatlayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Enlarges a view by a factor while it is pressed.
 */
public final class TextScaler implements View.OnTouchListener {
    private final float factor;

    public TextScaler(View view, float factor) {
        this.factor = factor;
        // Registering in the constructor replaces any touch listener the view already had.
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            v.setScaleX(factor);
            v.setScaleY(factor);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
