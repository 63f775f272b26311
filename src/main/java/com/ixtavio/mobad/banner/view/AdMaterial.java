package com.ixtavio.mobad.banner.view;

import android.view.View;

/**
 * What an overlay over an ad video does when its action is taken.
 */
public interface AdMaterial {
    void onAction(View view, int[] location);
}
