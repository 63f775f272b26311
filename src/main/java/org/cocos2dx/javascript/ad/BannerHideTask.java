/*
 * Runs on the UI thread, posted by BannersAd.hideBanner. It hides the banner container, clears the
 * shared bannerShow flag, then calls init on the same BannersAd. init builds and loads a fresh
 * banner into the container while it is still hidden.
 */
package org.cocos2dx.javascript.ad;

import android.view.View;
import android.widget.FrameLayout;

class BannerHideTask implements Runnable {

    @Override
    public void run() {
        setHideVisibility(getContainer(getCapturedAdForHide(this)), View.GONE);
        // Clearing the flag here lets the next BannerShowTask report a show again.
        setBannerShown(false);
        // Runs after the hide, so init's own GONE call and the new ad view never flash on screen.
        initBanner(getCapturedAdForInit(this));
    }

    public static BannersAd getCapturedAdForInit(BannerHideTask runnable) {
        return runnable.ad;
    }

    public static BannersAd getCapturedAdForHide(BannerHideTask runnable) {
        return runnable.ad;
    }

    public static FrameLayout getContainer(BannersAd ad) {
        return BannersAd.getAdContainerForHide(ad);
    }

    public static void setHideVisibility(FrameLayout frameLayout, int visibility) {
        frameLayout.setVisibility(visibility);
    }

    public static boolean setBannerShown(boolean shown) {
        return BannersAd.bannerShow = shown;
    }

    public static void initBanner(BannersAd ad) {
        ad.init();
    }

    BannerHideTask(BannersAd ad) {
        this.ad = ad;
    }
    final BannersAd ad;
}
