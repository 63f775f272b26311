package com.ixtavio.mobad.video.player.config;

/**
 * Options of the video screen's player layers: whether the screen is in landscape.
 */
public final class PlayerConfig {
    public final boolean landscape;

    public PlayerConfig(boolean landscape) {
        this.landscape = landscape;
    }
}
