/*
 * Runs on the UI thread, posted by BannersAd.showBanner. It makes the banner container visible
 * and, only while the shared bannerShow flag is false, reports the show through onAdShow, which
 * sets that flag. Repeated shows report once until a hide clears it.
 */
package org.cocos2dx.javascript.ad;

import android.view.View;
import android.widget.FrameLayout;

class BannerShowTask implements Runnable {

    @Override
    public void run() {
        // The container is null until BannersAd.init has run, and setVisibility on it would then
        // throw.
        setRunVisibility(getContainer(getCapturedAdForRun(this)), View.VISIBLE);
        if (!isBannerShown()) {
            notifyAdShow(getCapturedAdForShow(this));
        }
    }

    public static BannersAd getCapturedAdForRun(BannerShowTask runnable) {
        return runnable.ad;
    }

    BannerShowTask(BannersAd ad) {
        this.ad = ad;
    }

    public static FrameLayout getContainer(BannersAd ad) {
        return BannersAd.getAdContainerForHide(ad);
    }

    public static void setRunVisibility(FrameLayout frameLayout, int visibility) {
        frameLayout.setVisibility(visibility);
    }

    public static boolean isBannerShown() {
        return BannersAd.bannerShow;
    }

    public static BannersAd getCapturedAdForShow(BannerShowTask runnable) {
        return runnable.ad;
    }

    public static void notifyAdShow(BannersAd ad) {
        ad.onAdShow();
    }
    final BannersAd ad;
}
