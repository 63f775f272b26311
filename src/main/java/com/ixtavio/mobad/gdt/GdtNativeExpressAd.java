/*
 * Adapts the imported ad SDK's native express ads to the BaseAdAdapter callback model. loadAd
 * builds one NativeExpressAD on first use and requests one ad. Its listener wraps each returned
 * NativeExpressADView in an ExpressViewHolder and records it in viewHolders, keyed by the view.
 * Later render, exposure, click and close callbacks use that map to find the holder to pass to the
 * base class's notify methods. The same listener also sends timing and event figures to
 * StatisticReporter. Each of these callbacks except the load and no-ad ones returns early while
 * getStatus() is 5.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseAdAdapter;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class GdtNativeExpressAd extends BaseAdAdapter {
    /**
     * Read only through decode, which takes a start index, end index and key for each slice; the
     * slices do not overlap, so adding a string means appending values and updating the matching
     * decode calls.
     */
    private static short[] encodedStrings = {22071, 22068, 22052, 22078, 22033, 22020, 22041, 22022, 22037, 22052, 22037,
            22045, 22016, 22044, 22037, 22020, 22065, 22036, 24132, 24135, 24151, 24141, 24162, 24183,
            24170, 24181, 24166, 24151, 24166, 24174, 24179, 24175, 24162, 24183, 24166, 24130, 24167,
            24099, 24172, 24173, 24130, 24135, 24128, 24175, 24170, 24160, 24168, 24166, 24167, 19363,
            19360, 19376, 17893, -11243, -11242, -11258, -11236, -11213, -11226, -11205, -11228, -11209,
            -11258, -11209, -11201, -11230, -11202, -11209, -11226, -11245, -11210, -2331, -2330, -2314,
            -2324, -2365, -2346, -2357, -2348, -2361, -2314, -2361, -2353, -2350, -2354, -2365, -2346,
            -2361, -2333, -2362, -2430, -2355, -2356, -2333, -2330, -2335, -2354, -2355, -2351, -2361,
            -2323, -2348, -2361, -2352, -2354, -2365, -2341, -19624, -19621, -19637, -19631, -19586, -19605,
            -19594, -19607, -19590, -19637, -19590, -19598, -19601, -19597, -19590, -19605, -19618, -19589,
            -17138, -17139, -17123, -17145, -17112, -17091, -17120, -17089, -17108, -17123, -17108, -17116,
            -17095, -17115, -17112, -17091, -17108, -17144, -17107, -17047, -17114, -17113, -17144, -17139,
            -17142, -17115, -17114, -17094, -17108, -17107, -21212, -21209, -21193, -27877, -27880, -27896,
            -27886, -27843, -27864, -27851, -27862, -27847, -27896, -27847, -27855, -27860, -27856, -27847,
            -27864, -27875, -27848, -27148, -27145, -27161, -27139, -27182, -27193, -27174, -27195, -27178,
            -27161, -27178, -27170, -27197, -27169, -27182, -27193, -27178, -27150, -27177, -27245, -27172,
            -27171, -27150, -27145, -27146, -27189, -27197, -27172, -27200, -27194, -27199, -27178, -27973,
            -27976, -27992, 10733, 10734, 10750, 10724, 10699, 10718, 10691, 10716, 10703, 10750, 10703,
            10695, 10714, 10694, 10703, 10718, 10731, 10702, 13446, 13445, 13461, 13455, 13472, 13493,
            13480, 13495, 13476, 13461, 13476, 13484, 13489, 13485, 13472, 13493, 13476, 13440, 13477,
            13537, 13486, 13487, 13440, 13445, 13453, 13476, 13479, 13493, 13440, 13489, 13489, 13485,
            13480, 13474, 13472, 13493, 13480, 13486, 13487, -80, -77, -93, -71, -106, -125, -98, -127,
            -110, -93, -110, -102, -121, -101, -110, -125, -74, -109, -4234, -4235, -4251, -4225, -4272,
            -4283, -4264, -4281, -4268, -4251, -4268, -4260, -4287, -4259, -4272, -4283, -4268, -4240,
            -4267, -4335, -4258, -4257, -4240, -4235, -4227, -4258, -4272, -4267, -4268, -4267, -3781,
            -3784, -3800, -2959, -2963, -2960, -3013, -3016, -3032, -2948, -3019, -3022, -3032, -3015,
            -3026, -3011, -3009, -3032, -3019, -3021, -3022, -2948, -3024, -3021, -3011, -3016, -2948,
            -3015, -3023, -3028, -3032, -3035, -9882, -9883, -9867, -9873, -9920, -9899, -9912, -9897,
            -9916, -9867, -9916, -9908, -9903, -9907, -9916, -9899, -9888, -9915, -8335, -8334, -8350,
            -8328, -8361, -8382, -8353, -8384, -8365, -8350, -8365, -8357, -8378, -8358, -8361, -8382,
            -8365, -8329, -8366, -8426, -8359, -8360, -8329, -8334, -8327, -8378, -8365, -8360, -8327,
            -8384, -8365, -8380, -8358, -8361, -8369, 9524, 9527, 9511, 9533, 9490, 9479, 9498, 9477, 9494,
            9511, 9494, 9502, 9475, 9503, 9494, 9479, 9522, 9495, 15323, 15320, 15304, 15314, 15357, 15336,
            15349, 15338, 15353, 15304, 15353, 15345, 15340, 15344, 15357, 15336, 15353, 15325, 15352,
            15292, 15347, 15346, 15314, 15347, 15325, 15320, 15132, 15135, 15119, 10144, 10147, 10163,
            10219, 10148, 10152, 10147, 10146, 10237, 15169, 15104, 15134, 15114, 15191, 9446, 9445, 9461,
            9455, 9408, 9429, 9416, 9431, 9412, 9461, 9412, 9420, 9425, 9421, 9412, 9429, 9440, 9413, 14527,
            14524, 14508, 14518, 14489, 14476, 14481, 14478, 14493, 14508, 14493, 14485, 14472, 14484,
            14489, 14476, 14493, 14521, 14492, 14552, 14487, 14486, 14506, 14493, 14486, 14492, 14493,
            14474, 14526, 14489, 14481, 14484, 9362, 9361, 9345, 9433, 9402, 9371, 9429, 9383, 9360, 9371,
            9361, 9360, 9351, 9429, 9395, 9364, 9372, 9369, -17967, -17966, -17982, -17960, -17929, -17950,
            -17921, -17952, -17933, -17982, -17933, -17925, -17946, -17926, -17933, -17950, -17961, -17934,
            -21552, -21549, -21565, -21543, -21514, -21533, -21506, -21535, -21518, -21565, -21518, -21510,
            -21529, -21509, -21514, -21533, -21518, -21546, -21517, -21577, -21512, -21511, -21563, -21518,
            -21511, -21517, -21518, -21531, -21564, -21534, -21516, -21516, -21518, -21532, -21532};

    /**
     * Placement id handed to the SDK; slotId, not this, is the key used for StatisticReporter
     * reports.
     */
    private String posId;
    private Context context;
    private AdCallback callback;
    private NativeExpressAD nativeExpressAd;
    /**
     * Maps each loaded SDK view to its holder so the per-view SDK callbacks, which only receive
     * the view, can hand the matching holder to the notify methods; entries are added on load,
     * removed on close and cleared on release.
     */
    private Map<NativeExpressADView, AdViewHolder> viewHolders;
    private final int adType = 1;
    private String appId;
    private String slotId;
    private ADSize adSize;
    /**
     * Overwritten by each loadAd call, and read by the listener when it reports, so reports carry
     * the id of the most recent request.
     */
    private String requestId;
    /**
     * Elapsed-realtime stamp taken just before each loadAD call; load and no-ad reports subtract
     * it to get the request duration in milliseconds.
     */
    private long loadStartTime;
    /**
     * Cleared by the load-success Callable and set by the first click, so reportStatus gets true
     * only for the first click after a reset.
     */
    private volatile boolean clicked = false;
    /**
     * Only ever set to true in this class, so reportFlag receives true only on the first exposure
     * seen by this adapter instance.
     */
    private volatile boolean exposed = false;

    // Strings are stored XOR-encoded; returns the slice [start, end) XORed with key.
    private static String decode(int start, int end, int key) {
        // The result has exactly end - start characters, each the low 16 bits of the stored short
        // XORed with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Gives the base class a handle on one SDK view: it exposes the view, renders it, destroys it
     * and carries an arbitrary tag object. Every view operation is skipped when the holder was
     * built with a null view.
     */
    private static final class ExpressViewHolder implements AdViewHolder {
        private NativeExpressADView adView;
        private Object tag;

        public ExpressViewHolder(NativeExpressADView adView) {
            this.adView = adView;
        }

        @Override
        public final void render() {
            if (adView != null) {
                adView.render();
            }
        }

        @Override
        public final View getView() {
            return adView != null ? adView : null;
        }

        @Override
        public final void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public final Object getTag() {
            return tag;
        }

        @Override
        public final void destroy() {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * Only the size is derived from the request config. Any mode other than 0 leaves that
     * dimension at 0. For example, widthMode 0 with heightMode 1 gives ADSize(FULL_WIDTH, 0), and
     * a null config gives ADSize(0, 0).
     */
    public GdtNativeExpressAd(Context context, AdRequestConfig adRequestConfig, String appId, String slotId, String posId, AdCallback adCallback) {
        super(adCallback);
        this.viewHolders = new HashMap<NativeExpressADView, AdViewHolder>();
        this.context = context;
        this.slotId = slotId;
        this.posId = posId;
        this.appId = appId;
        this.callback = adCallback;

        int width = 0;
        int height = 0;
        if (adRequestConfig != null) {
            if (adRequestConfig.widthMode == 0) {
                width = ADSize.FULL_WIDTH;
            }
            if (adRequestConfig.heightMode == 0) {
                height = ADSize.AUTO_HEIGHT;
            }
        }
        // The size is fixed here and passed to the NativeExpressAD built in loadAd, so changing it
        // after construction has no effect on an SDK instance that already exists.
        adSize = new ADSize(width, height);
    }

    @Override
    public final boolean loadAd(final String requestId) {
        this.requestId = requestId;
        // The SDK object and its listener are built only once and reused by later loadAd calls
        // until release sets the field back to null.
        if (nativeExpressAd == null) {
            nativeExpressAd = new NativeExpressAD(context, adSize, posId, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public final void onADLoaded(final List<NativeExpressADView> adList) {
                    LoganLogger.debug(decode(268, 286, -9), decode(286, 316, -4303));
                    // Load duration is reported before the list is checked, so it is sent even
                    // when the list is empty.
                    StatisticReporter.getInstance().reportDuration(slotId, decode(316, 319, -3748), GdtNativeExpressAd.this.requestId, SystemClock.elapsedRealtime() - loadStartTime);
                    if (adList != null && adList.size() > 0) {
                        // Null views are skipped, so a non-empty list of only nulls still reports
                        // success with an empty holder list.
                        List<AdViewHolder> viewHolders = new ArrayList<AdViewHolder>();
                        for (NativeExpressADView adView : adList) {
                            if (adView != null) {
                                ExpressViewHolder viewHolder = new ExpressViewHolder(adView);
                                GdtNativeExpressAd.this.viewHolders.put(adView, viewHolder);
                                viewHolders.add(viewHolder);
                            }
                        }
                        // The Callable clears the click flag. The base class decides when to
                        // invoke it, so the first-click report starts again for each successful
                        // load.
                        GdtNativeExpressAd.this.notifyLoadSuccess(new Callable<Boolean>() {
                            @Override
                            public final Boolean call() throws Exception {
                                clicked = false;
                                return true;
                            }
                        }, viewHolders);
                    } else if (GdtNativeExpressAd.this.callback != null) {
                        GdtNativeExpressAd.this.notifyLoadFailed(-1, decode(319, 348, -2980));
                    }
                }

                @Override
                public final void onNoAD(final AdError adError) {
                    LoganLogger.debug(decode(401, 419, 9587), decode(419, 445, 15260));
                    StatisticReporter.getInstance().reportEvent(slotId, decode(445, 448, 15227), GdtNativeExpressAd.this.requestId, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                    // The failure message is built from a decoded prefix, the SDK error code, a
                    // decoded separator and the SDK message. The raw SDK code is passed through
                    // without mapping.
                    GdtNativeExpressAd.this.notifyLoadFailed(adError.getErrorCode(), decode(448, 457, 10183) + adError.getErrorCode() + decode(457, 462, 15213) + adError.getErrorMsg());
                }

                @Override
                public final void onRenderFail(NativeExpressADView adView) {
                    LoganLogger.debug(decode(462, 480, 9377), decode(480, 512, 14584));
                    if (getStatus() == 5) {
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    // The holder stays null when the SDK passes a null view or a view not in the
                    // map, and the notify call is still made with that null.
                    AdViewHolder viewHolder = null;
                    if (adView != null) {
                        viewHolder = viewHolders.get(adView);
                    }
                    GdtNativeExpressAd.this.notifyRenderFail(new AdErrorInfo(-1, decode(512, 530, 9461)), viewHolder);
                }

                @Override
                public final void onRenderSuccess(NativeExpressADView adView) {
                    LoganLogger.debug(decode(530, 548, -18026), decode(548, 583, -21609));
                    if (getStatus() == 5) {
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    AdViewHolder viewHolder = null;
                    if (adView != null) {
                        viewHolder = viewHolders.get(adView);
                    }
                    GdtNativeExpressAd.this.notifyRenderSuccess(viewHolder);
                }

                @Override
                public final void onADExposure(NativeExpressADView adView) {
                    LoganLogger.debug(decode(158, 176, -27812), decode(176, 208, -27213));
                    if (getStatus() == 5) {
                        return;
                    }
                    // The flag sent is !exposed taken before exposed is set, so it is true on the
                    // first exposure only. This report is sent even when no callback was supplied.
                    StatisticReporter.getInstance().reportFlag(slotId, decode(208, 211, -27940), !exposed);
                    exposed = true;
                    if (callback == null) {
                        return;
                    }
                    AdViewHolder viewHolder = null;
                    if (adView != null) {
                        viewHolder = viewHolders.get(adView);
                    }
                    GdtNativeExpressAd.this.notifyAdShow(viewHolder);
                }

                @Override
                public final void onADClicked(NativeExpressADView adView) {
                    LoganLogger.debug(decode(0, 18, 22128), decode(18, 49, 24067));
                    if (getStatus() == 5) {
                        return;
                    }
                    // The flag is read before clicked is set to true, so repeated clicks after a
                    // load report false.
                    StatisticReporter.getInstance().reportStatus(slotId, decode(49, 52, 19396), decode(52, 53, 17876), "", !clicked);
                    clicked = true;
                    if (callback == null) {
                        return;
                    }
                    AdViewHolder viewHolder = null;
                    if (adView != null) {
                        viewHolder = viewHolders.get(adView);
                    }
                    GdtNativeExpressAd.this.notifyAdClick(viewHolder);
                }

                @Override
                public final void onADClosed(NativeExpressADView adView) {
                    LoganLogger.debug(decode(107, 125, -19681), decode(125, 155, -17079));
                    if (getStatus() == 5) {
                        return;
                    }
                    // The close report is sent before the callback check, so it is recorded even
                    // when no callback was supplied.
                    StatisticReporter.getInstance().reportPair(slotId, decode(155, 158, -21181));
                    if (callback == null) {
                        return;
                    }
                    AdViewHolder viewHolder = null;
                    if (adView != null) {
                        viewHolder = viewHolders.get(adView);
                        // The entry is removed once the view closes, so the map does not keep
                        // closed views. Any later callback for the same view gets a null holder.
                        viewHolders.remove(adView);
                    }
                    GdtNativeExpressAd.this.notifyAdClosed(viewHolder);
                }

                // Leaving the application and the overlay open and close events are only logged.
                // They send no reports and no notifications.
                @Override
                public final void onADLeftApplication(NativeExpressADView adView) {
                    LoganLogger.debug(decode(211, 229, 10666), decode(229, 268, 13505));
                }

                @Override
                public final void onADOpenOverlay(NativeExpressADView adView) {
                    LoganLogger.debug(decode(348, 366, -9951), decode(366, 401, -8394));
                }

                @Override
                public final void onADCloseOverlay(NativeExpressADView adView) {
                    LoganLogger.debug(decode(53, 71, -11182), decode(71, 107, -2398));
                }
            });
            // Both settings are applied once, when the SDK object is built, and are not applied
            // again on later loads.
            this.nativeExpressAd.setBrowserType(BrowserType.Inner);
            this.nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }
        // The stamp is taken after the optional construction, so construction time is not counted
        // in the reported duration.
        this.loadStartTime = SystemClock.elapsedRealtime();
        // Requests a single ad. The return value is always true and does not show whether the SDK
        // request succeeded, which is only reported through the listener.
        nativeExpressAd.loadAD(1);
        return true;
    }

    @Override
    public final int getRequestType() {
        return 0;
    }

    @Override
    public final void release() {
        // Clearing the map drops every holder reference. Nulling the SDK object makes the next
        // loadAd build a new one with a new listener.
        super.release();
        if (viewHolders != null) {
            viewHolders.clear();
        }
        nativeExpressAd = null;
    }
}
