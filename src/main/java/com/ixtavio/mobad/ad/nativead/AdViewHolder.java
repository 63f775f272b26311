package com.ixtavio.mobad.ad.nativead;

import android.view.View;

/**
 * A rendered template ad view.
 */
public interface AdViewHolder {
    View getView();

    void render();

    void destroy();

    Object getTag();

    void setTag(Object tag);
}
