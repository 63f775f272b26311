// Stand-in for the GDT ad network SDK's (old) interstitial callbacks.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {
    void onADReceive();
    void onNoAD(AdError error);
    void onADOpened();
    void onADExposure();
    void onADClicked();
    void onADLeftApplication();
    void onADClosed();
}
