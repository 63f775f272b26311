/*
 * Applies a finished banner load to the view off the calling thread: it passes the current
 * selection to the banner's view and, while the banner is visible, arms the next refresh check
 * from the loaded data's interval.
 */
package com.ixtavio.mobad.banner;

import com.ixtavio.cmn.an.logan.LoganLogger;

final class AdLoadedTask implements Runnable {
    private static short[] encoded = {-21640, -21665, -21691, -21676, -21693, -21645, -21680, -21665, -21665, -21676,
            -21693, -21648, -21675, -19041, -19068, -19069, -19045, -18996, -19059, -19064, -18996, -19046, -19067,
            -19063, -19045, -18986};
    final BannerAd bannerAd;

    AdLoadedTask(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void run() {
        LoganLogger.debug(decodeString(0, 13, -21711), new StringBuilder(decodeString(13, 26, -18964)).append(this.bannerAd.adResult).toString());
        // A null result leaves the view's current selection alone, but a refresh can still be
        // armed below.
        if (this.bannerAd.adResult != null) {
            this.bannerAd.bannerView.setSelection(this.bannerAd.adResult);
        }
        if (this.bannerAd.visible) {
            if (this.bannerAd.adResult != null) {
                this.bannerAd.scheduleLoadCheck(this.bannerAd.adResult.adData);
            } else {
                // With null, scheduleLoadCheck falls back to its 30-second default.
                this.bannerAd.scheduleLoadCheck(null);
            }
        }
    }

    // XOR-decodes a slice of the encoded table with the given key.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
