/*
 * Sets a view's background and does nothing when the view is null; a null drawable is passed on
 * unchanged.
 */
package com.ixtavio.cmn.module.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class BackgroundHelper {

    private BackgroundHelper() {
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
