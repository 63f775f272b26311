/*
 * Runnable for InterstitialAdLoader's refresh cycle. With a valid container it either stops the
 * cycle or starts a load with the current config. It stops by marking the loader finished and
 * reporting a blocked load when the loaded flag is set or the view sits in a display cutout. An
 * invalid container is only logged. Except on the blocked path, it then calls
 * retryTimer.postDelayed with the placement's refresh interval from StrategyManager.
 */
package com.ixtavio.mobad.factory.loader;

import com.ixtavio.cmn.device.ScreenUtils;
import com.ixtavio.mobad.service.strategy.StrategyManager;

final class LoadTask implements Runnable {
    /**
     * Character table for the two messages in run: slice 0–59 for the blocked reason and 59–79 for
     * the invalid-container log, each with its own key.
     */
    private static short[] encodedStrings = {-24438, -24420, -24442, -24365, -24448, -24421, -24420, -24442, -24417, -24425, -24364,
            -24441, -24365, -24445, -24417, -24430, -24438, -24365, -24430, -24425, -24365, -24420, -24419, -24365,
            -24441, -24421, -24426, -24365, -24441, -24420, -24445, -24365, -24422, -24419, -24365, -24441, -24421,
            -24426, -24365, -24448, -24421, -24430, -24445, -24426, -24425, -24365, -24448, -24432, -24447, -24426,
            -24426, -24419, -24365, -24418, -24420, -24431, -24422, -24417, -24426, -17337, -17340, -17333, -17333,
            -17344, -17321, -17403, -17332, -17322, -17403, -17332, -17333, -17325, -17332, -17322, -17332, -17337,
            -17332, -17335, -17344};
    final InterstitialAdLoader outer;

    LoadTask(InterstitialAdLoader outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if(this.outer.adContainer != null && this.outer.adContainer.isContainerValid()) {
            // The blocked path returns before the retryTimer call, so no further delay is
            // requested.
            if(this.outer.hasLoadedFlag() || ScreenUtils.isViewInCutoutArea(this.outer.appContext, this.outer.getView())) {
                this.outer.markFinished();
                this.outer.notifyLoadBlocked(decode(0, 59, -24333));
                return;
            }

            this.outer.loadWithConfig();
        } else {
            InterstitialAdLoader.logMessage(decode(59, 79, -17371));
        }

        // Reached after a load and after an invalid container; skipped when the loader has no
        // timer.
        if(this.outer.retryTimer != null) {
            this.outer.retryTimer.postDelayed(StrategyManager.getRefreshInterval(this.outer.placementId));
        }

    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
