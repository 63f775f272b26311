package com.ixtavio.mobad.ad.reward;

/**
 * Reward video ad.
 */
public interface RewardVideoAd2 {
    int getState();

    void loadAd();

    boolean isAdReady();

    void show(boolean mute);

    int getRewardState();

    void destroyAd();

    int getEcpm();
}
