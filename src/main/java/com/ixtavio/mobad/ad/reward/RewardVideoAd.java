/*
 * Loads, checks readiness, shows muted or not and destroys; state, reward state and eCPM read as
 * ints.
 */
package com.ixtavio.mobad.ad.reward;

/**
 * Reward video ad.
 */
public interface RewardVideoAd {
    int getState();

    void loadAd();

    boolean isAdReady();

    void show(boolean mute);

    int getRewardState();

    void destroyAd();

    int getEcpm();
}
