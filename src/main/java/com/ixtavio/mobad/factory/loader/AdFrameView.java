/*
 * Holds a single FrameLayout for an ad, created from the given context; release marks the holder
 * released and removes every child from the frame.
 */
package com.ixtavio.mobad.factory.loader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class AdFrameView {
    private FrameLayout frame;
    private boolean released=false;

    public AdFrameView(Context context) {
        frame = new FrameLayout(context);
    }

    public void release() {
        released = true;
        frame.removeAllViews();
    }

    public View getView() {
        return frame;
    }

}
