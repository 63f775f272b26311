/*
 * Loads a TT full-screen video ad and shows it as an interstitial through the base class. loadAd
 * requests a fixed 1080x1920 slot, with the orientation taken from the portrait flag, and reports
 * each load outcome to StatisticReporter. On success it posts to the main thread a notifyLoaded
 * call whose Callable installs the interaction listener, turns on the download bar and stores the
 * ad in fullScreenAd. showAd plays whatever fullScreenAd holds, so it relies on that Callable
 * having run, and release clears the field. Interaction callbacks turn shows, bar clicks, closes
 * and completions into reports, base notifications and listener calls.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.service.report.StatisticReporter;

import java.util.concurrent.Callable;

public class TtFullScreenVideo extends com.ixtavio.mobad.statead.BaseInterstitialAd {

    /**
     * Holds a single entry, so TAG decodes to one character.
     */
    private static short[] STRINGS = {3327};
    /**
     * Each decode call below reads a start-inclusive, end-exclusive slice of this table with its
     * own key.
     */
    private static short[] LOAD_STRINGS = {-21347, -21347, -21376, -21337, -21315, -21332, -21317, -21318, -21315, -21344,
            -21315, -21344, -21336, -21339, -21345, -21344, -21331, -21332, -21338, -21368, -21331, -21271,
            -21338, -21337, -21364, -21317, -21317, -21338, -21317, -21271, -21340, -21318, -21330, -21260,
            -24251, -24236, -24229, -24238, -24230, -24231, -24228, -24229, -17761, -17761, -17717, -17778,
            -17767, -17767, -17788, -17767, -17711, 19491, 19491, 19518, 19481, 19459, 19474, 19461, 19460,
            19459, 19486, 19459, 19486, 19478, 19483, 19489, 19486, 19475, 19474, 19480, 19510, 19475, 19543,
            19480, 19481, 19505, 19458, 19483, 19483, 19492, 19476, 19461, 19474, 19474, 19481, 19489, 19486,
            19475, 19474, 19480, 19510, 19475, 19515, 19480, 19478, 19475, 23241, 23256, 23255, 23262, 23254,
            23253, 23248, 23255, 22515, 22515, 22439, 22498, 22517, 22517, 22504, 22517, 22439, 22512, 22510,
            22515, 22511, 22439, 22505, 22514, 22507, 22507, 22439, 22517, 22498, 22516, 22519, 22504, 22505,
            22516, 22498, 23347, 23330, 23341, 23332, 23340, 23343, 23338, 23341, 721, 721, 716, 747, 753, 736,
            759, 758, 753, 748, 753, 748, 740, 745, 723, 748, 737, 736, 746, 708, 737, 677, 746, 747, 707, 752,
            745, 745, 726, 742, 759, 736, 736, 747, 723, 748, 737, 736, 746, 710, 740, 742, 749, 736, 737};
    private static short[] INTERACTION_STRINGS = {5527, 5527, 5514, 5549, 5559, 5542, 5553, 5552, 5559, 5546, 5559, 5546, 5538, 5551,
            5525, 5546, 5543, 5542, 5548, 5506, 5543, 5603, 5548, 5549, 5506, 5543, 5504, 5551, 5548, 5552, 5542, 9121,
            9136, 9151, 9142, 9150, 9149, 9144, 9151, 24834, 24834, 24863, 24888, 24866, 24883, 24868, 24869, 24866,
            24895, 24866, 24895, 24887, 24890, 24832, 24895, 24882, 24883, 24889, 24855, 24882, 24950, 24889, 24888,
            24855, 24882, 24837, 24894, 24889, 24865, 30268, 30253, 30242, 30251, 30243, 30240, 30245, 30242, 10361,
            10361, 10340, 10307, 10329, 10312, 10335, 10334, 10329, 10308, 10329, 10308, 10316, 10305, 10363, 10308,
            10313, 10312, 10306, 10348, 10313, 10253, 10306, 10307, 10348, 10313, 10363, 10308, 10313, 10312, 10306,
            10351, 10316, 10335, 10350, 10305, 10308, 10318, 10310, 13937, 13920, 13935, 13926, 13934, 13933, 13928,
            13935, 17039, 17039, 17042, 17077, 17071, 17086, 17065, 17064, 17071, 17074, 17071, 17074, 17082, 17079,
            17037, 17074, 17087, 17086, 17076, 17050, 17087, 17147, 17076, 17077, 17032, 17072, 17074, 17067, 17067,
            17086, 17087, 17037, 17074, 17087, 17086, 17076, -2278, -2278, -2297, -2272, -2246, -2261, -2244, -2243,
            -2246, -2265, -2246, -2265, -2257, -2270, -2280, -2265, -2262, -2261, -2271, -2289, -2262, -2194, -2271,
            -2272, -2280, -2265, -2262, -2261, -2271, -2291, -2271, -2269, -2242, -2270, -2261, -2246, -2261};

    static String TAG = decode(STRINGS, 0, 1, 3224);
    private Activity activity;
    private TTAdNative adNative;
    /**
     * Final because the orientation is fixed at construction and read only when the AdSlot is
     * built.
     */
    private final boolean portrait;
    String slotId;
    /**
     * Written only inside the load Callable and cleared by release. The bar-click handler and
     * showAd read it.
     */
    TTFullScreenVideoAd fullScreenAd;
    InterstitialAdListener listener;
    Handler mainHandler;
    /**
     * Reset at the start of each load Callable and set after the first bar click, so reportStatus
     * gets true only for the first click after a load.
     */
    boolean barClicked = false;
    private String codeId;

    public TtFullScreenVideo(Activity activity, String slotId, String codeId, boolean portrait, TTAdNative adNative, InterstitialAdListener listener) {
        super(listener, (byte) 0);
        this.activity = activity;
        this.slotId = slotId;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adNative = adNative;
        this.listener = listener;
        // Bound to the activity's main looper; used to run performClick after a bar click.
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    protected final boolean loadAd(final String requestId) {
        // A portrait flag gives orientation 1, otherwise 2. The accepted image size is fixed here,
        // not taken from the caller.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(codeId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //建议广告尺寸
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(this.portrait ? 1 : 2)
                .build();


        final long startTime = SystemClock.elapsedRealtime();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String msg) {
                // The raw SDK code goes to the report, while the listener gets the code mapped
                // by TtErrorMapper.
                LoganLogger.debug(TAG, decode(LOAD_STRINGS, 0, 34, -21303) + msg);
                // The report gets the SDK code and the time elapsed since the request started.
                StatisticReporter.getInstance().reportEvent(slotId, decode(LOAD_STRINGS, 34, 42, -24267), requestId, code, SystemClock.elapsedRealtime() - startTime);
                // The failure message is a decoded prefix followed by the SDK message.
                notifyLoadFailed(TtErrorMapper.toAdErrorCode(code), decode(LOAD_STRINGS, 42, 51, -17685) + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ttFullScreenVideoAd) {
                LoganLogger.debug(TAG, decode(LOAD_STRINGS, 51, 96, 19575));

                // A null ad counts as a failure. The report gets the fixed code -20000 and the
                // listener gets -1. The early return skips the duration report, so durations are
                // recorded only for ads that were actually delivered.
                if (ttFullScreenVideoAd == null) {
                    StatisticReporter.getInstance().reportEvent(slotId, decode(LOAD_STRINGS, 96, 104, 23225), requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(-1, decode(LOAD_STRINGS, 104, 131, 22407));
                    return;
                }

                StatisticReporter.getInstance().reportDuration(slotId, decode(LOAD_STRINGS, 131, 139, 23363), requestId, SystemClock.elapsedRealtime() - startTime);

                // A fresh Handler on the activity's main looper means notifyLoaded, and the
                // listener wiring inside the Callable, run on the main thread whichever thread the
                // SDK callback used.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoaded(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // Clears the first-click state left by any earlier load before the
                                // new ad is wired.
                                barClicked = false;
                                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        LoganLogger.debug(TAG, decode(INTERACTION_STRINGS, 39, 69, 24918));
                                        StatisticReporter.getInstance().reportFlag(slotId, decode(INTERACTION_STRINGS, 69, 77, 30284), true);
                                        // The show is reported as a flag before the base class is
                                        // notified.
                                        notifyShown();
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        LoganLogger.debug(TAG, decode(INTERACTION_STRINGS, 77, 116, 10285));
                                        // The field is read once, so the null check and
                                        // getInteractionType use the same reference even if
                                        // release clears the field in between.
                                        final TTFullScreenVideoAd fullScreenAd = TtFullScreenVideo.this.fullScreenAd;
                                        // Bar clicks are ignored when getState() returns 5 or when
                                        // no ad has been stored.
                                        if (getState() != 5 && fullScreenAd != null) {
                                            int interactionType = fullScreenAd.getInteractionType();
                                            // One interaction type yields both labels through
                                            // StringDecoder. The last argument is true only for
                                            // the first bar click since the ad was loaded.
                                            StatisticReporter.getInstance().reportStatus(slotId, decode(INTERACTION_STRINGS, 116, 124, 13825), StringDecoder.getStatusLabel(interactionType), StringDecoder.getTagLabel(interactionType), !barClicked);
                                            barClicked = true;
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The SDK callback carries no view or touch data, so
                                                    // performClick gets a null view, zero, four new
                                                    // Points and an empty string.
                                                    performClick(null, 0, new Point(), new Point(), new Point(), new Point(), "");
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onAdClose() {
                                        LoganLogger.debug(TAG, decode(INTERACTION_STRINGS, 0, 31, 5571));
                                        // Reports the close before notifyClosed, so the report is
                                        // sent even if the close handling in the base class
                                        // changes state.
                                        StatisticReporter.getInstance().reportPair(slotId, decode(INTERACTION_STRINGS, 31, 39, 9169));
                                        notifyClosed();
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        LoganLogger.debug(TAG, decode(INTERACTION_STRINGS, 160, 197, -2226));
                                        // Completion goes straight to the listener, not through
                                        // the base class. It is dropped when getState() returns 5
                                        // or when no listener was given.
                                        if (getState() != 5
                                                && listener != null) {
                                            listener.onVideoComplete();
                                        }
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // Skips are only logged; nothing is reported or notified.
                                        LoganLogger.debug(TAG, decode(INTERACTION_STRINGS, 124, 160, 17115));
                                    }
                                });
                                ttFullScreenVideoAd.setShowDownLoadBar(true); //设置下载bar显示
                                // The ad is stored last, inside the Callable given to
                                // notifyLoaded, so showAd sees it only once that Callable has run
                                // and the listener and download bar are set.
                                TtFullScreenVideo.this.fullScreenAd = ttFullScreenVideoAd;
                                return true;
                            }
                        });
                    }
                });
            }

            // Cache completion is only logged. Readiness is signalled earlier, on load, without
            // waiting for the cache.
            @Override
            public void onFullScreenVideoCached() {
                //广告资源缓存完成
                LoganLogger.debug(TAG, decode(LOAD_STRINGS, 139, 184, 645));
            }

        });
        // Returns as soon as the request is issued; success or failure arrives later through the
        // listener.
        return true;
    }

    @Override
    public final void release() {
        super.release();
        // Clearing the ad makes later bar-click callbacks skip their report and click through the
        // null check.
        this.fullScreenAd = null;
    }

    @Override
    protected final boolean showAd() {
        TTFullScreenVideoAd ttFullScreenVideoAd = this.fullScreenAd;
        // The ad is shown in the activity given to the constructor, not in any activity current at
        // show time.
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        return true;
    }

    // 按异或还原字符串表中的片段
    private static String decode(short[] table, int start, int end, int key) {
        // The same slice-and-XOR routine as the feed loader: each short in [start, end) is XORed
        // with the key and narrowed to a char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (table[start + index] ^ key);
        }
        return new String(chars);
    }
}
