/*
 * Runs one splash ad after it has been selected. bindAd stores the selection and hands it to a
 * SplashAdPresenter, whose SplashListener callbacks route clicks, closes and errors back here. A
 * click starts the activating service and records its time in loadTime. It requests a download
 * only if the selection is still inside its valid minutes, then reports stats and monitor data and
 * tells the SplashAdListener. bindAd must run before any click or close, since those read
 * cachedAd, and destroy turns the bind, click and close paths into no-ops.
 */
package com.ixtavio.mobad.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.report.AdStatReporter;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.service.monitor.MonitorSender;

public class SplashAdLoader {
    /**
     * Character table read in slices by decodeString; each call fixes its own start, end and key.
     */
    private static short[] encodedStrings = {3128, 3106, 3079, 3120, 3133, 3128, 3125, 3092, 3113, 3105, 3134, 3106,
            3124, 3185, 3180, 4719, 4699, 4698, 4725, 4688, 4711, 4700, 4699, 4675, 4713, 4689, 4684, 4676, 4699, 4679,
            4689, 4704, 4701, 4697, 4689, 4628, 4617, 4628, 2190, 2234, 2235, 2196, 2225, 2182, 2237, 2234, 2210, 2184,
            2211, 2228, 2233, 2236, 2225, 2192, 2221, 2213, 2234, 2214, 2224, 2293, 2280, 2293, 2567, 2589, 2616, 2575,
            2562, 2567, 2570, 2605, 2562, 2567, 2573, 2565, 2617, 2567, 2586, 2566, 2599, 2560, 2586, 2571, 2588, 2575,
            2573, 2586, 2567, 2561, 2560, 2638, 2643, 8487, 8486, 8457, 8492, 8459, 8484, 8481, 8491, 8483, 8552, 8510,
            8481, 8493, 8511, 8565, 5917, 5894, 5919, 5919, 4602, 5512, 5507, 5531, 5506, 5556, 5585, 2693, 2765, 2758,
            2782, 2759, 2800, 2708, 5737, 5680, 5685, 5661, 5752, 7684, 7773, 7768, 7793, 7701, 3572, 3574, 3559, 3536,
            3580, 3580, 3553, 3575, 3578, 3581, 3570, 3559, 3574, 3502, 2411, 2342, 2339, 2318, 2355, 2338, 2346, 2307,
            2342, 2355, 2342, 2426, 497, 490, 499, 499, 4218, 4151, 4146, 4117, 4154, 4159, 4149, 4157, 4119, 4132,
            4147, 4151, 4203, 363};
    private static String TAG = decodeString(177, 178, 264);
    private Context appContext;
    /**
     * Selection set by bindAd and read by the click and close paths.
     */
    private MaterialPicker.Selection cachedAd;
    /**
     * Set once by destroy and never cleared.
     */
    private boolean destroyed;
    private String posId;
    private SplashAdPresenter loader;
    private AdClickHandler reporter;
    private SplashAdListener listener;
    /**
     * elapsedRealtime of the last onAdClick; it is 0 before any click, which is the baseline
     * isCacheValid compares against.
     */
    private long loadTime;

    protected final void reportClick(View view, int[] pos, AdItemData data, ActionType actionType) {
        if (!this.destroyed) {
            String report = TAG;
            // Logs the view id, or fixed text when the view is null.
            StringBuilder append = new StringBuilder(decodeString(91, 106, 8520)).append(view != null ? Integer.valueOf(view.getId()) : decodeString(106, 110, 6003)).append(decodeString(110, 111, 4566));
            String str = "";
            // Coordinates are formatted only for arrays of exactly four values; any other length
            // or null leaves str empty.
            if (pos != null && 4 == pos.length) {
                str = new StringBuilder(decodeString(111, 117, 5612)).append(pos[0]).append(decodeString(117, 124, 2729)).append(pos[1]).append(decodeString(124, 129, 5701)).append(pos[2]).append(decodeString(129, 134, 7720)).append(pos[3]).toString();
            }
            LoganLogger.debug(TAG, decodeString(134, 148, 3475).concat(String.valueOf(str)));
            LoganLogger.debug(report, append.append(str).append(decodeString(148, 160, 2375)).append(data != null ? data.toString() : decodeString(160, 164, 415)).append(decodeString(164, 177, 4182)).append(actionType).toString());
            // The validity flag is measured against the current elapsedRealtime, using loadTime as
            // the baseline.
            this.reporter.handleClick(data, isCacheValid(this.cachedAd, SystemClock.elapsedRealtime()), pos, actionType, view, null, null);
            // After a click is handed on, the listener's onExpose is called, not onClick.
            if (this.listener != null) {
                this.listener.onExpose();
            }
        }
    }

    // True if clickTime lies after the last recorded time and within the item's allowed minutes.
    private boolean isCacheValid(MaterialPicker.Selection selection, long clickTime) {
        boolean z = false;
        try {
            // Time strictly after loadTime and no later than the window. Example: 2 cache minutes
            // gives 120000 ms; with loadTime 10000 and clickTime 100000 the gap is 90000, so the
            // result is true. Equal times give false, and any exception is logged and yields
            // false.
            if (this.loadTime < clickTime && clickTime - this.loadTime <= selection.itemData.getCacheValidMinutes() * 60 * 1000) {
                z = true;
            }
        } catch (Exception e) {
            LoganLogger.info(TAG, "", e);
        }
        LoganLogger.debug(TAG, decodeString(62, 91, 2670).concat(String.valueOf(z)));
        return z;
    }

    public SplashAdLoader(Context context, String posId, SplashViewInfo splashViewInfo, AdClickHandler clickHandler, SplashAdListener splashAdListener) {
        // The application context is kept for reporting, while the presenter receives the context
        // as passed in.
        this.appContext = context.getApplicationContext();
        this.posId = posId;
        this.listener = splashAdListener;
        this.reporter = clickHandler;
        this.loader = new SplashAdPresenter(context, splashViewInfo, new SplashListener() {
            @Override
            public final void onAdClick() {
                boolean valid = false;
                // The ad id is read before the destroyed check.
                String adId = cachedAd.itemData.getAdId();
                if (!destroyed) {
                    AdItemData cacheData = cachedAd.itemData;
                    MaterialPicker.Selection materialData = cachedAd;
                    long loadTime = SystemClock.elapsedRealtime();
                    // Validity is judged against the current click time.
                    if (materialData.createdTime < loadTime && loadTime - materialData.createdTime <= materialData.itemData.getSelectionValidMinutes() * 60 * 1000) {
                        valid = true;
                    }
                    LoganLogger.debug(TAG, decodeString(0, 15, 3153).concat(String.valueOf(valid)));
                    // The activating service starts on every click, whether or not the selection
                    // is still valid.
                    reporter.startActivatingService(cacheData);
                    // The click time becomes the baseline that reportClick's validity check
                    // measures against.
                    SplashAdLoader.this.loadTime = SystemClock.elapsedRealtime();
                    LoganLogger.debug(TAG, new StringBuilder(decodeString(15, 38, 4660)).append(SplashAdLoader.this.loadTime).toString());
                    LoganLogger.debug(TAG, decodeString(38, 62, 2261).concat(String.valueOf(valid)));
                    if (valid) {
                        // The download is requested only for a selection still inside its window.
                        reporter.requestDownload(cacheData);
                    }
                    // Stats are reported with the valid flag either way.
                    AdStatReporter.reportAdWithSource(appContext, posId, cacheData, cachedAd.materialData, valid, null);
                    MonitorSender.report(appContext, cachedAd.materialData.getMonitorData());
                    if (listener != null) {
                        listener.onClick(adId);
                    }
                }
            }

            @Override
            public final void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public final void reportClose(boolean z) {
                // Routed through the outer method so its destroyed check applies.
                SplashAdLoader.this.reportClose(z);
            }

            @Override
            public final void reportClick(View view, int[] pos, AdItemData data, ActionType actionType) {
                SplashAdLoader.this.reportClick(view, pos, data, actionType);
            }
        });
    }

    public final void destroy() {
        // Repeated calls do nothing, because the flag is checked first.
        if (!this.destroyed) {
            this.loader.release();
            this.listener = null;
            this.destroyed = true;
        }
    }

    public final void reportClose(boolean z) {
        if (!this.destroyed) {
            AdStatReporter.reportAdFlagged(this.appContext, this.posId, z, this.cachedAd.itemData, this.cachedAd.materialData);
            MonitorSender.report(this.appContext, this.cachedAd.materialData.getMonitorData());
            if (this.listener != null) {
                this.listener.onClose();
            }
        }
    }

    public final void bindAd(MaterialPicker.Selection materialData) {
        if (!this.destroyed) {
            // Replaces any earlier selection; after destroy the call is ignored.
            this.cachedAd = materialData;
            this.loader.showAd(this.cachedAd);
        }
    }

    public final View getView() {
        // Not gated by destroyed; it always asks the presenter.
        return this.loader.getAdView();
    }

    /**
     * Events the loader raises to SplashAd: a click with the ad id, a close, an error code with a
     * message, and an exposure.
     */
    public static abstract interface SplashAdListener {
        public abstract void onClick(String adId);

        public abstract void onClose();

        public abstract void onError(int code, String msg);

        public abstract void onExpose();
    }

    // XOR-decodes the slice [i, i2) of the string table with the given key.
    private static String decodeString(int i, int i2, int key) {
        char[] cArr = new char[(i2 - i)];
        int i3 = 0;
        while (i3 < i2 - i) {
            cArr[i3] = (char) (encodedStrings[i + i3] ^ key);
            i3++;
        }
        return new String(cArr);
    }
}
