/*
 * Runnable that calls the banner's notifyClick; the interaction listener posts it to the banner's
 * main-thread handler, so the click is passed on from the activity's main thread and not from the
 * thread that reported it.
 */
package com.ixtavio.mobad.tt;

final class BannerClickRunnable implements Runnable {
    final BannerExpressAd bannerAd;
    BannerClickRunnable( BannerExpressAd bannerAd){
        this.bannerAd=bannerAd;
    }

    @Override
    public final void run() {
        bannerAd.notifyClick();
    }
}
