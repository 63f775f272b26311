/*
 * Wraps one splash ad slot. The constructor turns the host's material into a SplashViewInfo and a
 * SplashAdLoader. loadAd asks AdLoader for slot type 3 and keeps the chosen selection and its
 * price. showAdView later binds that selection to the loader's view, but only while the activity
 * is alive and full screen. Loader events come back through the listener field into the notify
 * methods inherited from CacheFile, and destroy tears the controller down and drops that listener.
 */
package com.ixtavio.mobad.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.ad.splash.ContainerView;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.statead.CacheFile;

import java.util.concurrent.Callable;

public class SplashAd extends CacheFile implements AdResult {
    /**
     * Character table that decodeString reads in slices; each call names its own start, end and
     * key, so moving entries breaks every later call.
     */
    private static short[] encodedStrings = {2659, 2671, 2670, 2675, 2676, 2674, 2677, 2659, 2676, 2671, 2674, 2592,
            2633, 2670, 2670, 2661, 2674, 2643, 2672, 2668, 2657, 2675, 2664, 2643, 2676, 2657, 2676, 2661, 2625, 2660,
            31730, -24802, 24495, 26104, 328, 341, 328, 336, 345, 257, 8743, 8815, 8814, 8824, 8808, 8758, 140, 155,
            144, 154, 155, 140, 191, 154, 168, 151, 155, 137, 222, 152, 159, 151, 146, 155, 154, 210, 140, 155, 159,
            141, 145, 144, 196, 222, 170, 150, 155, 222, 191, 157, 138, 151, 136, 151, 138, 135, 222, 137, 159, 141,
            222, 154, 151, 155, 154, 208, 4620, 4623, 4627, 4638, 4620, 4631, 4703, 4638, 4635, 4620, 4703, 4626, 4618,
            4620, 4619, 4703, 4637, 4634, 4703, 4635, 4630, 4620, 4623, 4627, 4638, 4614, 4634, 4635, 4703, 4630, 4625,
            4703, 4633, 4618, 4627, 4627, 4703, 4620, 4636, 4621, 4634, 4634, 4625, 4703, 4626, 4624, 4635, 4634, 4689,
            9197, 9196, 9210, 9213, 9211, 9190, 9200, 9160, 9197, 1470};
    private static String TAG = decodeString(154, 155, 1498);
    private Activity activity;
    private Context appContext;
    /**
     * Selection from the last successful load, set only inside the success Callable; it stays null
     * until a load succeeds.
     */
    private MaterialPicker.Selection adInfo;
    private String posId;
    private AdModelConfig modelConfig;
    /**
     * Price reported by getEcpm: the success code, or the failure's AdData price when one is
     * given; otherwise it stays 0.
     */
    private int ecpm;
    /**
     * Bridge from controller events to the inherited notify methods; the controller keeps its own
     * reference, passed at construction, so nulling this field in destroy does not reach it.
     */
    private SplashAdLoader.SplashAdListener listener = new SplashAdLoader.SplashAdListener() {
        @Override
        public final void onError(int code, String msg) {
            notifyError(code, msg);
        }

        @Override
        public final void onExpose() {
            notifyExpose();
        }

        @Override
        public final void onClose() {
            notifyClose();
        }

        @Override
        public final void onClick(String code) {
            notifyClick(code);
        }
    };
    private SplashAdLoader controller;

    @Override
    protected final boolean checkPreloadCondition(String str) {
        // Answers false for any input, so the inherited preload condition is never met for this
        // ad.
        return false;
    }

    public SplashAd(Activity activity, String posId, AdModelConfig adModelConfig, AdDispatcher adDispatcher, AdReportModel adReportModel, AdListener adListener, AdMaterial adMaterial) {
        super(adListener);
        LoganLogger.debug(TAG, decodeString(0, 30, 2560));
        this.activity = activity;
        // The click handler, reporter, loader and controller all get the application context; the
        // activity field is used only by the alive and full-screen checks in showAdView.
        this.appContext = this.activity.getApplicationContext();
        this.posId = posId;
        this.modelConfig = adModelConfig;
        AdClickHandler clickHandler = new AdClickHandler(this.appContext, posId, adDispatcher, new TrackReporter(this.appContext, adReportModel));
        SplashViewInfo splashViewInfo = new SplashViewInfo();
        // With null material the SplashViewInfo keeps every default: null strings and views, false
        // flags.
        if (adMaterial != null) {
            String appId = adMaterial.appId;
            // An empty app id falls back to the app name that AdUtils finds for the host's own
            // package.
            if (StringUtils.isEmpty(adMaterial.appId)) {
                appId = AdUtils.getAppName(this.appContext, this.appContext.getPackageName());
            }
            String appName = adMaterial.appName;
            // An empty app name is replaced by fixed text from the table.
            if (StringUtils.isEmpty(adMaterial.appName)) {
                appName = decodeString(30, 34, 4304);
            }
            LoganLogger.debug(TAG, new StringBuilder(decodeString(34, 40, 316)).append(appId).append(decodeString(40, 46, 8715)).append(appName).toString());
            splashViewInfo.setAppId(appId);
            splashViewInfo.setAppName(appName);
            splashViewInfo.setSplashView(adMaterial.splashView);
            splashViewInfo.setInteractive(adMaterial.interactive);
            splashViewInfo.setClickViews(adMaterial.clickViews);
            // Container and clickable are copied together only when the container is both a
            // FrameLayout and a ContainerView; otherwise clickable stays false as well.
            if (adMaterial.container instanceof FrameLayout && (adMaterial.container instanceof ContainerView)) {
                splashViewInfo.setContainer((FrameLayout) adMaterial.container);
                splashViewInfo.setClickable(adMaterial.clickable);
            }
        }
        // Built last so the loader receives the fully filled SplashViewInfo and the click handler.
        this.controller = new SplashAdLoader(this.appContext, posId, splashViewInfo, clickHandler, this.listener);
    }

    @Override
    protected final boolean loadAd(String reportParams, int timeout) {
        // Requests slot type 3 with the caller's report parameters and timeout; the method returns
        // true at once and the outcome arrives later through the callback.
        AdLoader.getInstance().requestAdForSlot(this.appContext, this.posId, 3, reportParams, timeout, this.modelConfig, new AdLoader.LoadCallback() {
            private static short[] encodedStrings = {4454, 4453, 4468, 4451, 4456, 4417, 4452, 4384, 4454, 4449, 4457,
                    4460, 4453, 4452, 4396, 4443, 4451, 4463, 4452, 4453, 4396, 4384, 4461, 4467, 4455, 4445, 4384,
                    4413, 4384, 8035};

            @Override
            public final void onSuccess(int code, MaterialPicker.Selection selection) {
                // Success is handed to notifyLoadSuccess as a Callable, which stores the price and
                // selection and answers TRUE.
                SplashAd.this.notifyLoadSuccess(new Callable() {
                    private static short[] encodedStrings = {28070, 28069, 28084, 28067, 28072, 28033, 28068, 28128,
                            28083, 28085, 28067, 28067, 28069, 28083, 28083, 28128, 28065, 28068, 28036, 28065, 28084,
                            28065, 28128, 28157, 28128};

                    @Override
                    public final Object call() throws Exception {
                        LoganLogger.debug(TAG, new StringBuilder(decodeString(0, 25, 28096)).append(selection.toString()).toString());
                        // The success code is taken as the ecpm.
                        SplashAd.this.ecpm = code;
                        SplashAd.this.adInfo = selection;
                        return Boolean.TRUE;
                    }

                    private static String decodeString(int i, int i2, int key) {
                        char[] cArr = new char[(i2 - i)];
                        int i3 = 0;
                        while (i3 < i2 - i) {
                            cArr[i3] = (char) (encodedStrings[i + i3] ^ key);
                            i3++;
                        }
                        return new String(cArr);
                    }
                });
            }

            @Override
            public final void onFailure(int code, String msg, AdData adData) {
                LoganLogger.debug(TAG, new StringBuilder(decodeString(0, 29, 4352)).append(code).append(decodeString(29, 30, 8015)).append(msg).toString());
                // A failure may still carry AdData, and its price is kept so getEcpm can report
                // it.
                if (adData != null) {
                    SplashAd.this.ecpm = adData.getEcpm();
                }
                SplashAd.this.notifyLoadFailed(code, msg);
            }

            private static String decodeString(int i, int i2, int key) {
                char[] cArr = new char[(i2 - i)];
                int i3 = 0;
                while (i3 < i2 - i) {
                    cArr[i3] = (char) (encodedStrings[i + i3] ^ key);
                    i3++;
                }
                return new String(cArr);
            }
        });
        return true;
    }

    @Override
    public final void show(String arg0) {
        // Hands the argument and a fixed 3000 ms timeout to CacheFile.loadWithTimeout.
        super.loadWithTimeout(arg0, 3000);
    }

    @Override
    public final void destroy() {
        LoganLogger.debug(TAG, decodeString(145, 154, 9097));
        // Controller and base teardown run only when AdUtils reports availability; the listener is
        // cleared in every case.
        if (AdUtils.isAvailable()) {
            this.controller.destroy();
            super.destroy();
        }
        this.listener = null;
    }

    @Override
    public final View showAdView() {
        // State 5 or an unavailable AdUtils skips binding, and null is returned.
        if (AdUtils.isAvailable() && 5 != getState()) {
            // Binding is posted through postShow, so the view returned below can reach the caller
            // before bindAd has run.
            postShow(new Runnable() {
                @Override
                public final void run() {
                    if (!SplashViewUtils.isActivityAlive(activity)) {
                        LoganLogger.error(TAG, decodeString(46, 96, 254));
                    } else if (DisplayUtils.isFullScreen(activity)) {
                        // Passes adInfo, which is null if no load succeeded.
                        controller.bindAd(adInfo);
                        // The first show of the loaded ad exposes it.
                        if (isAdReady()) {
                            notifyExpose();
                        }
                    } else {
                        LoganLogger.error(TAG, decodeString(96, 145, 4735));
                    }
                }
            });
            // Returns the controller's view even though the posted binding may not have run yet.
            if (this.controller != null) {
                return this.controller.getView();
            }
        }
        return null;
    }

    @Override
    public final int getEcpm() {
        return this.ecpm;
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
