/*
 * Helpers for a title bar: night-mode detection and setting a view's background.
 */
package com.ixtavio.cmn.biz.web.core.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class TitleBarHelper {
    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so other mode bits don't matter; an
        // undefined night mode counts as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void applyBackground(View view, Drawable drawable) {
        // A null view is ignored.
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
