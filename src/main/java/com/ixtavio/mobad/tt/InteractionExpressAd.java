/*
 * Adapts the SDK's interaction express ad, shown as a popup, to the popup-ad base class. loadAd
 * sends one SDK request and handles its whole life in nested listeners. Load errors, empty results
 * and render failures are reported to StatisticReporter and passed to notifyError. A successful
 * render reports its duration and, on the main thread, calls notifyLoaded with a Callable that
 * stores the ad. showAd later shows the stored ad over the activity, and destroy frees it. Unlike
 * the banner, no throttling or shared container is involved, and each loadAd call issues its own
 * request.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BasePopupAdAdapter;

import java.util.List;
import java.util.concurrent.Callable;

public class InteractionExpressAd extends BasePopupAdAdapter {
    private static short[] ENCODED = {5516};
    private static short[] LOAD_ENCODED = {-19494, -19494, -19513, -19488, -19462, -19477, -19460, -19459, -19462, -19481,
            -19462, -19481, -19473, -19486, -19505, -19478, -19538, -19487, -19488, -19509, -19460, -19460,
            -19487, -19460, -19538, -19485, -19459, -19479, -19533, -31666, -31649, -31664, -31655, -31663,
            -31662, -31657, -31664, -1946, -1946, -1925, -1956, -1978, -1961, -1984, -1983, -1978, -1957, -1978,
            -1957, -1965, -1954, -1933, -1962, -2030, -1955, -1956, -1924, -1965, -1978, -1957, -1980, -1961,
            -1929, -1974, -1982, -1984, -1961, -1983, -1983, -1933, -1962, -1922, -1955, -1965, -1962, -1312,
            -1295, -1282, -1289, -1281, -1284, -1287, -1282, -514, -514, -598, -541, -540, -514, -529, -520,
            -533, -535, -514, -541, -539, -540, -598, -538, -539, -533, -530, -598, -529, -537, -518, -514,
            -525, -2843, -2828, -2821, -2830, -2822, -2823, -2820, -2821, -2042, -2042, -1966, -2021, -2020,
            -2042, -2025, -2048, -2029, -2031, -2042, -2021, -2019, -2020, -1966, -2018, -2019, -2029, -2026,
            -1966, -2025, -2017, -2046, -2042, -2037};
    private static short[] INTERACTION_ENCODED = {-5635, -5635, -5664, -5689, -5667, -5684, -5669, -5670, -5667,
            -5696, -5667, -5696, -5688, -5691, -5656, -5683, -5751, -5690, -5689, -5656, -5683,
            -5654, -5691, -5696, -5686, -5694, -5684, -5683, -3571, -3556, -3565, -3558, -3566,
            -3567, -3564, -3565, 730, 730, 711, 736, 762, 747, 764, 765, 762, 743, 762, 743, 751,
            738, 719, 746, 686, 737, 736, 719, 746, 714, 743, 765, 739, 743, 765, 765, 3327, 3310,
            3297, 3304, 3296, 3299, 3302, 3297, 24694, 24694, 24683, 24652, 24662, 24647, 24656,
            24657, 24662, 24651, 24662, 24651, 24643, 24654, 24675, 24646, 24578, 24653, 24652,
            24675, 24646, 24689, 24650, 24653, 24661, 32112, 32097, 32110, 32103, 32111, 32108,
            32105, 32110, 6127, 6127, 6130, 6101, 6095, 6110, 6089, 6088, 6095, 6098, 6095, 6098,
            6106, 6103, 6138, 6111, 6043, 6100, 6101, 6121, 6110, 6101, 6111, 6110, 6089, 6141,
            6106, 6098, 6103, 8366, 8383, 8368, 8377, 8369, 8370, 8375, 8368, -24043, -24043,
            -24056, -24017, -24011, -24028, -24013, -24014, -24011, -24024, -24011, -24024, -24032,
            -24019, -24064, -24027, -23967, -24018, -24017, -24045, -24028, -24017, -24027, -24028,
            -24013, -24046, -24012, -24030, -24030, -24028, -24014, -24014, -24427, -24444, -24437,
            -24446, -24438, -24439, -24436, -24437};
    private static String TAG = decode(ENCODED, 0, 1, 5610);

    /**
     * Set only when the Callable given to notifyLoaded runs; showAd and destroy use it.
     */
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    /**
     * Never reset, so only the first click over the adapter's life reports true as the first-click
     * flag.
     */
    private volatile boolean clicked=false;
    private Activity activity;
    private String codeId;
    private String adId;


    private Handler mainHandler;
    public InteractionExpressAd(Activity activity,String adId, String codeId, TTAdNative adNative,PopupAdListener expressCallback) {
        super(600000,expressCallback);
        this.activity=activity;
        this.adId=adId;
        this.codeId=codeId;
        this.adNative=adNative;
        // Handler on the activity's main looper, used to post click notifications.
        mainHandler=new Handler(activity.getMainLooper());
    }

    @Override
     protected final boolean loadAd(final String requestId) {
        // The express width is 264, with 0 passed as the height, and images are 600 by 600; deep
        // links are allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(264, 0)
                .setImageAcceptedSize(600, 600)
                .build();
        // Captured once per request; every callback below reports its time relative to this value.
        final long startTime = SystemClock.elapsedRealtime();
        adNative.loadInteractionExpressAd(adSlot,new TTAdNative.NativeExpressAdListener() {
            @Override
            public  final void onError(int errCode,  String message) {
                // The SDK message is appended after converting it with String.valueOf, so a null
                // message is logged as text.
                LoganLogger.debug(TAG,decode(LOAD_ENCODED, 0, 29, -19570).concat(String.valueOf(message)));
                StatisticReporter.getInstance().reportEvent(adId, decode(LOAD_ENCODED, 29, 37, -31682), requestId,
                        errCode,(SystemClock.elapsedRealtime()-startTime));
                // Passes the SDK message straight through, with the SDK code mapped for the
                // adapter.
                notifyError(TtErrorMapper.mapErrorCode(errCode),message);
            }

            @Override
            public  final void onNativeExpressAdLoad( List<TTNativeExpressAd> list) {
                LoganLogger.debug(TAG,decode(LOAD_ENCODED, 37, 75, -1998));
                // A null or empty list is reported with the fixed code -20000 and notified as
                // error -1.
                if (list == null || list.size() <= 0) {

                    StatisticReporter.getInstance().reportEvent(adId, decode(LOAD_ENCODED, 108, 116, -2923), requestId,
                            -20000,(SystemClock.elapsedRealtime()-startTime));
                    notifyError(-1,decode(LOAD_ENCODED, 116, 141, -1934));
                    return;
                }

                // Only the first ad of the list is used.
                final TTNativeExpressAd ad = list.get(0);
                if (ad == null) {
                    StatisticReporter.getInstance().reportEvent(adId, decode(LOAD_ENCODED, 75, 83, -1392), requestId,
                            -20000,(SystemClock.elapsedRealtime()-startTime));
                    notifyError(-1,decode(LOAD_ENCODED, 83, 108, -630));
                } else  {
                    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                          @Override
                        public final void onAdDismiss() {
                            LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 36, 64, 654));
                            // Dismissal reports a pair event and closes the popup through the base
                            // class.
                            StatisticReporter.getInstance().reportPair(adId, decode(INTERACTION_ENCODED, 64, 72, 3215));
                            notifyClose();
                        }
                       @Override
                        public final void onAdClicked( View view, int type) {
                            LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 0, 28, -5719));
                            // Reports !clicked before setting the flag, so the first click reports
                            // true and every later one false.
                            StatisticReporter.getInstance().reportStatus(adId, decode(INTERACTION_ENCODED, 28, 36, -3459), StringDecoder.getStatusLabel(type), StringDecoder.getTagLabel(type),
                                    !clicked);
                            clicked=true;
                            // notifyClick is posted to the main thread rather than called on the
                            // thread that reported the click.
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    notifyClick();
                                }
                            });
                        }
                         @Override
                        public final void onAdShow( View view, int type) {
                            LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 72, 97, 24610));
                            // Each show is reported with the flag true, with no first-show
                            // tracking as in the banner.
                            StatisticReporter.getInstance().reportFlag(adId, decode(INTERACTION_ENCODED, 97, 105, 32000), true);
                            notifyShow();
                        }

                        @Override
                        public final void onRenderFail( View view, String msg, int code) {
                            LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 105, 134, 6075));
                            StatisticReporter.getInstance().reportEvent(adId, decode(INTERACTION_ENCODED, 134, 142, 8414), requestId,
                                    code,(SystemClock.elapsedRealtime()-startTime));
                            // A render failure reports the SDK code with elapsed time and notifies
                            // the mapped code with the raw message; the failed ad is not stored.
                            notifyError(TtErrorMapper.mapErrorCode(code),msg);
                        }

                        @Override
                        public final void onRenderSuccess( View view, float v, float v1) {
                            LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 142, 174, -23999));
                            StatisticReporter.getInstance().reportDuration(adId, decode(INTERACTION_ENCODED, 174, 182, -24347), requestId,
                                    (SystemClock.elapsedRealtime()-startTime));
                            // Posts to the main looper so notifyLoaded runs on the UI thread.
                            new Handler(activity.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    // The ad is handed over through a Callable, so expressAd is
                                    // assigned only when notifyLoaded invokes it, and the Callable
                                    // returns true after the assignment.
                                    notifyLoaded(new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            expressAd =ad;
                                            return true;
                                        }
                                    });
                                }
                            });
                        }
                    });

                    // Render starts after the listener is attached, so every render callback is
                    // delivered to it.
                    ad.render();
                }
            }
        });

        // Returns at once; success or failure is signalled later through notifyLoaded or
        // notifyError.
        return true;
    }

    @Override
     protected final boolean showAd() {

        // Relies on expressAd having been set by the Callable from a successful render.
        expressAd.showInteractionExpressAd(activity);
        return true;
    }


    @Override
     public final int getAdType() {
        return 0;
    }

    @Override
    public final void destroy(){
        // Base-class teardown runs first; the held ad is then destroyed on the calling thread and
        // cleared.
        super.destroy();
        if(expressAd!=null){
            expressAd.destroy();
        }
        expressAd=null;
    }

    // XOR-decodes the range [start, end) of the given table with the given key
    private static String decode(short[] table, int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (table[start + index] ^ key);
        }
        return new String(chars);
    }
}
