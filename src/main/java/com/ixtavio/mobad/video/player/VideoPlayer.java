package com.ixtavio.mobad.video.player;

import android.content.Context;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;

/**
 * Plays an ad's video on its own screen.
 */
public interface VideoPlayer {
    void startVideoActivity(Context context, AdItemData adItemData, MaterialFileData materialFileData, int pos,
                            boolean needSkip, String wheel);
}
