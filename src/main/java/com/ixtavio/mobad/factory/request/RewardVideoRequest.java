/*
 * Create request that carries an activity, a boolean flag and an ActivityAdListener, along with
 * the position id and load timeout kept in AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.app.Activity;

import com.ixtavio.mobad.ad.activity.ActivityAdListener;

public final class RewardVideoRequest extends AdRequest {
    public final Activity activity;
    /**
     * Stored as given; nothing in this class reads it.
     */
    public final boolean flag;
    public final ActivityAdListener listener;

    public RewardVideoRequest(Activity activity, String posId, int loaderConfig, boolean flag, ActivityAdListener listener) {
        super(posId, loaderConfig);
        this.activity = activity;
        this.flag = flag;
        this.listener = listener;
    }
}
