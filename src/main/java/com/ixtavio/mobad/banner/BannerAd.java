/*
 * Runs one banner slot through a load, show and refresh cycle on top of StatefulAd. load checks
 * SDK initialisation and whether the slot has been retired, then hands off to the superclass.
 * onLoad, the hook it overrides, asks AdLoader for an ad, and BannerLoadCallback stores the result
 * through submit before AdLoadedTask binds it into the BannerView. A Handler message with what 0
 * is the single refresh timer: scheduleLoadCheck and scheduleRetry arm it, and the handler
 * reloads, retries later, or retires the slot. Retired positions live in a static map shared by
 * every instance, and nothing here removes entries.
 */
package com.ixtavio.mobad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.activity.ActivityChecker;
import com.ixtavio.cmn.device.GuidProvider;
import com.ixtavio.cmn.device.ScreenUtils;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.service.ServiceExecutor;
import com.ixtavio.mobad.service.strategy.StrategyStore;
import com.ixtavio.mobad.statead.StatefulAd;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class BannerAd extends StatefulAd implements ActivityAd {
    private static short[] encoded = {7581, 7610, 7584, 7601, 7590, 7574, 7605, 7610, 7610, 7601, 7590, 7573, 7600, 6330,
            6304, 6290, 6320, 6311, 6330, 6309, 6330, 6311, 6314, 6293, 6330, 6333, 6330, 6304, 6331, 6326, 6327, 6382,
            2342, 2305, 2331, 2314, 2333, 2349, 2318, 2305, 2305, 2314, 2333, 2350, 2315, 582, 589, 514, 588, 589, 598,
            514, 577, 579, 592, 589, 599, 593, 583, 590, 9367, 9392, 9386, 9403, 9388, 9372, 9407, 9392, 9392, 9403,
            9388, 9375, 9402, 6563, 6580, 6583, 6563, 6580, 6562, 6585, 6544, 6581, 6533, 6584, 6588, 6580, 6636, 8469,
            8498, 8488, 8505, 8494, 8478, 8509, 8498, 8498, 8505, 8494, 8477, 8504, 6221, 6235, 6218, 6256, 6235, 6214,
            6218, 6252, 6235, 6232, 6220, 6235, 6221, 6230, 6271, 6234, 6267, 6216, 6235, 6224, 6218, 6174, 6237, 6225,
            6234, 6235, 6147, 6163, 6159, 6162, 6239, 6234, 6266, 6239, 6218, 6239, 6147, 4881, 4874, 4883, 4883, 1495,
            1520, 1514, 1531, 1516, 1500, 1535, 1520, 1520, 1531, 1516, 1503, 1530, 3236, 3251, 3248, 3236, 3251, 3237,
            3262, 3223, 3250, 3202, 3263, 3259, 3251, 3307, 3301, 3302, 3664, 3703, 3693, 3708, 3691, 3675, 3704, 3703,
            3703, 3708, 3691, 3672, 3709, 4574, 4552, 4569, 4591, 4556, 4547, 4547, 4552, 4575, 4590, 4546, 4571, 4552,
            4575, 4552, 4553, 4493, 4573, 4546, 4574, 4580, 4553, 4496, 6553, 6590, 6564, 6581, 6562, 6546, 6577, 6590,
            6590, 6581, 6562, 6545, 6580, 2656, 2628, 2639, 2668, 2659, 2659, 2664, 2687, 2653, 2687, 2664, 2686, 2664,
            2659, 2681, 2664, 2687, 2595, 2665, 2664, 2686, 2681, 2687, 2658, 2676, 2636, 2665, 2597, 2596, 7859, 7828,
            7822, 7839, 7816, 7864, 7835, 7828, 7828, 7839, 7816, 7867, 7838, 5943, 5904, 5898, 5915, 5900, 5948, 5919,
            5904, 5904, 5915, 5900, 5951, 5914, 1571, 1540, 1566, 1551, 1560, 1576, 1547, 1540, 1540, 1551, 1560, 1579,
            1550, 7624, 7634, 7651, 7616, 7631, 7631, 7620, 7635, 7650, 7630, 7639, 7620, 7635, 7620, 7621, 7580, 6578,
            6549, 6543, 6558, 6537, 6585, 6554, 6549, 6549, 6558, 6537, 6586, 6559, 9124, 9150, 9103, 9132, 9123, 9123,
            9128, 9151, 9102, 9122, 9147, 9128, 9151, 9128, 9129, 9189, 9188, 9197, 9137, 9137, 9197, 9124, 9150, 9103,
            9132, 9123, 9123, 9128, 9151, 9102, 9122, 9147, 9128, 9151, 9128, 9129, 9090, 9123, 9118, 9125, 9132, 9149,
            9128, 9129, 9118, 9134, 9151, 9128, 9128, 9123, 9189, 9188, 9200, 9145, 9151, 9144, 9128, 7693, 7722, 7728,
            7713, 7734, 7686, 7717, 7722, 7722, 7713, 7734, 7685, 7712, 8937, 8936, 8958, 8953, 8959, 8930, 8948, 8908,
            8937, 7102, 7065, 7043, 7058, 7045, 7093, 7062, 7065, 7065, 7058, 7045, 7094, 7059, 168, 170, 187, 142, 171,
            153, 166, 170, 184};
    /**
     * Keyed by posId and shared across all BannerAd instances; markShown stores TRUE for a slot
     * and isPositionCached reads it, so later loads of that slot fail with 11004.
     */
    private static Map<String, Boolean> finishedPositions = new ConcurrentHashMap();
    /**
     * Latest successful selection, written inside submit by BannerLoadCallback.onSuccess and read
     * by AdLoadedTask and the visibility callback; null until the first success.
     */
    MaterialPicker.Selection adResult;
    private ActivityAdListener adCallback;
    private Activity activity;
    /**
     * When false, scheduleLoadCheck only logs and never arms the refresh timer.
     */
    private boolean autoLoad;
    BannerView bannerView;
    /**
     * Last code from a load callback; stays 0 until one arrives, and a failure without adData
     * leaves it unchanged.
     */
    private int errorCode = 0;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so BannerAd has to
     * be built on a thread that has one.
     */
    private final Handler handler = new Handler() {
        private static short[] encoded = {18546, 18517, 18511, 18526, 18505, 18553, 18522, 18517, 18517, 18526, 18505,
                18554, 18527, 31865, 31868, 31824, 31865, 31862, 31868, 31860, 31869, 31850, 31800, 31823, 31824, 31833,
                31820, 31815, 31818, 31837, 31838, 31818, 31837, 31819, 31824, 31815, 31833, 31836, 31778, 29925, 29890,
                29912, 29897, 29918, 29934, 29901, 29890, 29890, 29897, 29918, 29933, 29896, 25533, 25511, 25494, 25525,
                25530, 25530, 25521, 25510, 25495, 25531, 25506, 25521, 25510, 25521, 25520, 25596, 25597, 25588, 25512,
                25512, 25588, 25533, 25511, 25494, 25525, 25530, 25530, 25521, 25510, 25495, 25531, 25506, 25521, 25510,
                25521, 25520, 25499, 25530, 25479, 25532, 25525, 25508, 25521, 25520, 25479, 25527, 25510, 25521, 25521,
                25530, 25596, 25597, 25577, 25504, 25510, 25505, 25521, 30762, 30780, 30758, 30835, 30752, 30779, 30780,
                30758, 30783, 30775, 30836, 30759, 30835, 30755, 30783, 30770, 30762, 30835, 30770, 30775, 30835, 30780,
                30781, 30835, 30759, 30779, 30774, 30835, 30759, 30780, 30755, 30835, 30778, 30781, 30835, 30759, 30779,
                30774, 30835, 30752, 30779, 30770, 30755, 30774, 30775, 30835, 30752, 30768, 30753, 30774, 30774, 30781,
                30835, 30782, 30780, 30769, 30778, 30783, 30774};

        // Message 0 triggers the periodic refresh check.
        @Override
        public final void handleMessage(Message message) {
            if (message.what == 0) {
                LoganLogger.debug(decodeString(0, 13, 18491), decodeString(13, 39, 31768));
                // The refresh is postponed if the activity is gone or finishing, the app is not in
                // the foreground, AdUtils.canShow refuses, or the state is 2 while the view is not
                // on screen. A retry is queued only while the activity is alive, so a finished
                // activity ends the cycle.
                if (BannerAd.isActivityFinished(BannerAd.this.activity) || !ActivityChecker.isAppInForeground(BannerAd.this.activity) || !AdUtils.canShow(BannerAd.this.activity) || (2 == BannerAd.this.getState() && !BannerAd.this.isViewShown())) {
                    if (!BannerAd.isActivityFinished(BannerAd.this.activity)) {
                        BannerAd.this.scheduleRetry();
                    }
                } else if (BannerAd.this.isPositionCached() || ScreenUtils.isViewInCutoutArea(BannerAd.this.activity, BannerAd.this.getView())) {
                    LoganLogger.debug(decodeString(39, 52, 29868), decodeString(52, 109, 25556));
                    BannerAd.this.markShown();
                    BannerAd.this.notifyFailure(11004, decodeString(109, 168, 30803));
                } else {
                    // Each refresh uses a fresh UUID as the ad id and takes the 30000 timeout from
                    // load(String).
                    BannerAd.this.load(GuidProvider.generateUuid());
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
    };
    private String posId;
    private AdModelConfig params;
    /**
     * Mirrors the last visibility value from the view; AdLoadedTask arms a refresh only while it
     * is true.
     */
    boolean visible = false;

    /**
     * Receives AdLoader's outcome for one request made by onLoad.
     */
    class BannerLoadCallback implements AdLoader.LoadCallback {
        BannerLoadCallback() {
        }

        @Override
        public final void onSuccess(int code, final MaterialPicker.Selection selection) {
            // The result fields are written in a Callable passed to StatefulAd.submit, and
            // AdLoadedTask reads adResult afterwards, so it sees the new selection only once that
            // Callable has run.
            BannerAd.this.submit(new Callable<Object>() {
                @Override
                public final Object call() throws Exception {
                    BannerAd.this.errorCode = code;
                    BannerAd.this.adResult = selection;
                    // Saves this slot's refresh interval in StrategyStore: the first item's
                    // interval, or 30 when the data has no usable first item.
                    StrategyStore.putRefreshInterval(BannerAd.this.posId, BannerAd.getDelaySeconds(BannerAd.this.adResult.adData));
                    return Boolean.TRUE;
                }
            });
            // After the activity finishes nothing is bound, so this success also arms no refresh.
            if (!BannerAd.isActivityFinished(BannerAd.this.activity)) {
                ServiceExecutor.execute(new AdLoadedTask(BannerAd.this));
            }
        }

        @Override
        public final void onFailure(int code, String msg, AdData adData) {
            // The failure is reported before errorCode is updated from adData.
            BannerAd.this.notifyLoadFailure(code, msg);
            if (adData != null) {
                BannerAd.this.errorCode = adData.getErrorCode();
            }
            // A refresh is still armed after a failure, from adData's interval or 30 s when adData
            // is null.
            BannerAd.this.scheduleLoadCheck(adData);
        }
    }

    /**
     * True only when getView returns a view and View.isShown reports it and its ancestors visible.
     */
    private boolean isViewShown() {
        View view = getView();
        return view != null && view.isShown();
    }

    /**
     * Any exception while reading the shared map is logged and the slot counts as not retired.
     */
    private boolean isPositionCached() {
        boolean cached = false;
        try {
            if (finishedPositions.containsKey(this.posId)) {
                cached = finishedPositions.get(this.posId).booleanValue();
            }
        } catch (Exception e) {
            LoganLogger.info(decodeString(261, 274, 6014), "", e);
        }
        LoganLogger.debug(decodeString(274, 287, 1642), decodeString(287, 303, 7585) + String.valueOf(cached));
        return cached;
    }

    /**
     * A null activity counts as finished, so callers treat it like one that is closing.
     */
    protected static boolean isActivityFinished(Activity activity) {
        boolean finished = activity == null || activity.isFinishing();
        LoganLogger.debug(decodeString(0, 13, 7636), decodeString(13, 32, 6355) + String.valueOf(finished));
        return finished;
    }

    /**
     * Refuses with 11005 before SDK initialisation, and with 11004 after retiring the slot when it
     * is already retired or its view is in the cutout area; otherwise the superclass load runs.
     */
    @Override
    public final void load(String adId, int timeout) {
        int code;
        if (!AdUtils.isInitialized()) {
            code = 11005;
        } else if (isPositionCached() || ScreenUtils.isViewInCutoutArea(this.activity, getView())) {
            LoganLogger.debug(decodeString(303, 316, 6651), decodeString(316, 373, 9165));
            markShown();
            code = 11004;
        } else {
            super.load(adId, timeout);
            return;
        }
        // Both refusals report through notifyFailure with the message AdErrorMessages gives for
        // the code.
        notifyFailure(code, AdErrorMessages.getMessage(code));
    }

    @Override
    public final View getView() {
        LoganLogger.debug(decodeString(395, 408, 7159), decodeString(408, 417, 207));
        // Null before SDK initialisation or in state 5, so isViewShown and the cutout check must
        // accept null.
        return (!AdUtils.isInitialized() || 5 == getState()) ? null : this.bannerView.getView();
    }

    /**
     * Arms the timer for a fixed 30000 ms; a pending check is left as it is, so repeated calls
     * never stack messages.
     */
    private void scheduleRetry() {
        synchronized (this) {
            LoganLogger.debug(decodeString(87, 100, 8540), new StringBuilder(decodeString(100, 137, 6206)).append(decodeString(137, 141, 4991)).toString());
            LoganLogger.debug(decodeString(141, 154, 1438), decodeString(154, 170, 3286));
            if (!this.handler.hasMessages(0)) {
                this.handler.sendEmptyMessageDelayed(0, 30000);
            }
        }
    }

    /**
     * Arms the refresh after the first item's interval in seconds, or 30 s for null or empty data,
     * so 30 becomes a 30000 ms delay. A check already pending keeps its time and this call adds
     * none.
     */
    void scheduleLoadCheck(AdData adData) {
        if (this.autoLoad) {
            int delaySeconds = 30;
            if (adData != null) {
                delaySeconds = getDelaySeconds(adData);
            }
            LoganLogger.debug(decodeString(60, 73, 9438), decodeString(73, 87, 6609) + delaySeconds);
            if (!this.handler.hasMessages(0)) {
                this.handler.sendEmptyMessageDelayed(0, (long) (delaySeconds * 1000));
            }
            return;
        }
        LoganLogger.debug(decodeString(32, 45, 2415), decodeString(45, 60, 546));
    }

    /**
     * Any null along the path or an empty item list gives 30. Example: one item with interval 60
     * gives 60, and an empty list gives 30.
     */
    private static int getDelaySeconds(AdData adData) {
        return (adData == null || adData.getAdItems() == null || adData.getAdItems().size() <= 0 || adData.getAdItems().get(0) == null) ? 30 : adData.getAdItems().get(0).getRefreshInterval();
    }

    /**
     * The view is built at once with a click handler and track reporter for this posId; its
     * callbacks reach adCallback only when it is non-null.
     */
    public BannerAd(Activity activity, String posId, boolean autoLoad, AdModelConfig adModelConfig, AdDispatcher adDispatcher, AdReportModel adReportModel, ActivityAdListener activityAdListener) {
        super(activityAdListener);
        this.posId = posId;
        this.params = adModelConfig;
        this.adCallback = activityAdListener;
        this.activity = activity;
        this.autoLoad = autoLoad;
        this.bannerView = new BannerView(activity, posId, new AdClickHandler(activity, this.posId, adDispatcher, new TrackReporter(activity, adReportModel)), new BannerView.BannerListener() {
            @Override
            public final void onAdShown() {
                if (BannerAd.this.adCallback != null) {
                    BannerAd.this.adCallback.onAdShown();
                }
            }

            @Override
            public final void onAdClicked() {
                if (BannerAd.this.adCallback != null) {
                    BannerAd.this.adCallback.onAdClicked();
                }
            }

            @Override
            public final void onAdClosed() {
                if (BannerAd.this.adCallback != null) {
                    BannerAd.this.adCallback.onAdClosed();
                }
                // Closing cancels a pending refresh unless the state is 5.
                if (5 != BannerAd.this.getState() && BannerAd.this.handler.hasMessages(0)) {
                    BannerAd.this.handler.removeMessages(0);
                }
            }

            @Override
            public final void onVisibilityChanged(boolean visible) {
                BannerAd.this.visible = visible;
                // Hiding only records the flag; a pending check stays queued, and the handler
                // postpones it in state 2 while the view is off screen.
                if (!BannerAd.this.visible) {
                    return;
                }
                // Becoming visible arms a refresh from the current result's interval, or 30 s
                // before anything has loaded.
                if (BannerAd.this.adResult != null) {
                    BannerAd.this.scheduleLoadCheck(BannerAd.this.adResult.adData);
                } else {
                    BannerAd.this.scheduleLoadCheck(null);
                }
            }
        });
    }

    @Override
    protected final boolean onLoad(String adId, int timeout) {
        // Passes the slot, the literal 1, ad id, timeout and config to AdLoader, with a new
        // BannerLoadCallback for the answer; the return is true whatever happens.
        AdLoader.getInstance().requestAdForSlot(this.activity, this.posId, 1, adId, timeout, this.params, new BannerLoadCallback());
        return true;
    }

    @Override
    protected final boolean onShow(String adId) {
        // Nothing is shown through this hook; the banner changes when AdLoadedTask calls
        // setSelection on bannerView.
        return false;
    }

    @Override
    public final void load(String adId) {
        // Uses 30000 as the timeout, the same value the refresh and retry delays use in
        // milliseconds.
        load(adId, 30000);
    }

    /**
     * Retires this posId for every instance: records it in the shared map, cancels the pending
     * refresh and destroys the view. Errors are logged, not thrown, so callers still go on to
     * notifyFailure.
     */
    private void markShown() {
        try {
            LoganLogger.debug(decodeString(170, 183, 3609), new StringBuilder(decodeString(183, 206, 4525)).append(this.posId).toString());
            finishedPositions.put(this.posId, Boolean.TRUE);
            if (this.handler.hasMessages(0)) {
                this.handler.removeMessages(0);
            }
            this.bannerView.destroy();
            LoganLogger.debug(decodeString(206, 219, 6608), decodeString(219, 248, 2573));
        } catch (Exception e) {
            LoganLogger.info(decodeString(248, 261, 7930), "", e);
        }
    }

    /**
     * Cancels the refresh, destroys the view and then runs StatefulAd's teardown, holding the same
     * lock as scheduleRetry so the two cannot interleave.
     */
    @Override
    public final void destroy() {
        synchronized (this) {
            LoganLogger.debug(decodeString(373, 386, 7748), decodeString(386, 395, 8845));
            if (this.handler.hasMessages(0)) {
                this.handler.removeMessages(0);
            }
            this.bannerView.destroy();
            super.destroy();
        }
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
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
