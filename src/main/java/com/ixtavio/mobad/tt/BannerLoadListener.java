/*
 * Handles the SDK's result for one banner load request and owns everything that follows it:
 * errors, render outcome, clicks, shows and dislikes. Each outcome is logged, reported to
 * StatisticReporter with the adapter id, the request id and, for timed events, the milliseconds
 * elapsed since startTime. The ThrottledTask callback is then settled, and the matching notify
 * method runs on the banner adapter. When a render succeeds, the new creative replaces the
 * adapter's held ad, its click and show flags are reset, and its view goes into the shared
 * container. An adapter status of 5 makes both load and dislike results be dropped, without a
 * notification.
 */
package com.ixtavio.mobad.tt;

import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.service.report.StatisticReporter;

import java.util.List;

final class BannerLoadListener implements TTAdNative.NativeExpressAdListener{
    private static short[] ENCODED = {-19651, -19651, -19669, -19704, -19705, -19705, -19700, -19685, -19672, -19699, -19639,
            -19706, -19705, -19668, -19685, -19685, -19706, -19685, -19639, -19708, -19686, -19698, -19628, -31690,
            -31705, -31704, -31711, -31703, -31702, -31697, -31704, -22114, -22114, -22074, -22070, -22129, -22120,
            -22120, -22139, -22120, -22064, -24308, -24243, -24237, -24249, -24294, -5394, -5394, -5384, -5413, -5420,
            -5420, -5409, -5432, -5381, -5410, -5478, -5419, -5420, -5388, -5413, -5426, -5421, -5428, -5409, -5377,
            -5438, -5430, -5432, -5409, -5431, -5431, -5381, -5410, -5386, -5419, -5413, -5410, -6264, -6247, -6250,
            -6241, -6249, -6252, -6255, -6250, -3175, -3192, -3193, -3186, -3194, -3195, -3200, -3193, -2446, -2446,
            -2522, -2460, -2457, -2456, -2456, -2461, -2444, -2522, -2454, -2455, -2457, -2462, -2522, -2456, -2445,
            -2454, -2454, -7744, -7727, -7714, -7721, -7713, -7716, -7719, -7714, -6317, -6317, -6393, -6331, -6330,
            -6327, -6327, -6334, -6315, -6393, -6325, -6328, -6330, -6333, -6393, -6327, -6318, -6325, -6325};
    private static short[] INTERACTION_ENCODED = {-879, -879, -889, -860, -853, -853, -864, -841, -892, -863, -795, -854,
            -853, -892, -863, -890, -855, -852, -858, -850, -864, -863, 19861, 19861, 19843, 19872, 19887,
            19887, 19876, 19891, 19840, 19877, 19937, 19886, 19887, 19840, 19877, 19858, 19881, 19886,
            19894, 12394, 12394, 12412, 12383, 12368, 12368, 12379, 12364, 12415, 12378, 12318, 12369,
            12368, 12396, 12379, 12368, 12378, 12379, 12364, 12408, 12383, 12375, 12370, 10129, 10112,
            10127, 10118, 10126, 10125, 10120, 10127, -20818, -20818, -20808, -20837, -20844, -20844,
            -20833, -20856, -20805, -20834, -20774, -20843, -20844, -20824, -20833, -20844, -20834, -20833,
            -20856, -20823, -20849, -20839, -20839, -20833, -20855, -20855, -22323, -22308, -22317, -22310,
            -22318, -22319, -22316, -22317};
    private static short[] DISLIKE_ENCODED = {5123, 5123, 5141, 5174, 5177, 5177, 5170, 5157, 5142, 5171, 5239, 5176,
            5177, 5140, 5174, 5177, 5172, 5170, 5179, -23582, -23582, -23564, -23593, -23592, -23592,
            -23597, -23612, -23561, -23598, -23658, -23591, -23592, -23580, -23597, -23600, -23613, -23611,
            -23597, 6158, 6158, 6168, 6203, 6196, 6196, 6207, 6184, 6171, 6206, 6266, 6197, 6196, 6153,
            6207, 6198, 6207, 6201, 6190, 6207, 6206, 13665, 13680, 13695, 13686, 13694, 13693, 13688,
            13695};
    /**
     * Shared adapter state: the listener reads and writes its expressAd, clicked, exposed and
     * container fields directly.
     */
    final BannerExpressAd bannerAd;
    /**
     * Must receive onFailure or onSuccess for this load so the throttled task learns the outcome.
     */
    final ThrottledTask.TaskCallback callback;
    final String requestId;
    /**
     * elapsedRealtime when the request was issued; every reported duration is now minus this
     * value, for example 2350 ms minus 1200 ms gives 1150 ms.
     */
    final long startTime;

    BannerLoadListener(BannerExpressAd bannerAd , ThrottledTask.TaskCallback callback, String requestId, long startTime) {
        this.bannerAd =bannerAd;
        this.callback = callback;
        this.requestId = requestId;
        this.startTime = startTime;

    }

    @Override
     public final void onError(int errCode,  String message) {
        LoganLogger.debug(BannerExpressAd.TAG,decode(ENCODED, 0, 23, -19607).concat(String.valueOf(message)));
        // Settles the task before reporting, then maps the SDK code for the adapter error and
        // appends the code and message to a prefix.
        callback.onFailure();
        StatisticReporter.getInstance().reportEvent(bannerAd.adId, decode(ENCODED, 23, 31, -31674), requestId,
                errCode,(SystemClock.elapsedRealtime()-startTime));
        bannerAd.notifyError(TtErrorMapper.mapErrorCode(errCode),new StringBuilder(decode(ENCODED, 31, 41, -22038)).append(errCode).append(decode(ENCODED, 41, 46, -24288)).append(message).toString());
    }

    @Override
     public final void onNativeExpressAdLoad( List<TTNativeExpressAd> list) {
        final String TAG= BannerExpressAd.TAG;
        LoganLogger.debug(TAG,decode(ENCODED, 46, 78, -5446));
        // With status 5 the loaded list is not rendered: the fixed code -20000 is reported and the
        // task fails, and the adapter is not notified.
        if(bannerAd.getStatus()==5){
            StatisticReporter.getInstance().reportEvent(bannerAd.adId, decode(ENCODED, 78, 86, -6152), requestId,
                    -20000,(SystemClock.elapsedRealtime()-startTime));
            callback.onFailure();
            return;
        }
        // An empty or null list fails the task and notifies error -1, after reporting code -20000
        // rather than an SDK code.
        if (list == null || list.size() <= 0) {

            callback.onFailure();
            StatisticReporter.getInstance().reportEvent(bannerAd.adId, decode(ENCODED, 113, 121, -7760), requestId,
                    -20000,(SystemClock.elapsedRealtime()-startTime));
            bannerAd.notifyError(-1, decode(ENCODED, 121, 140, -6361));
            return;
        }

        // Only the first ad is used, matching setAdCount(1) on the slot.
        final TTNativeExpressAd ad = list.get(0);
        if (ad == null) {
            callback.onFailure();
            StatisticReporter.getInstance().reportEvent(bannerAd.adId, decode(ENCODED, 86, 94, -3095), requestId,
                    -20000,(SystemClock.elapsedRealtime()-startTime));
            bannerAd.notifyError(-1,decode(ENCODED, 94, 113, -2554));
        } else if (ad != null) {
            if(bannerAd.slideEnabled){
                // 30 * 1000 = 30000, the carousel interval in milliseconds, set only when the
                // adapter was created with slideEnabled.
                ad.setSlideIntervalTime(30*1000);
            }
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public final void onAdClicked( View view, int type) {
                    LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 0, 22, -827));
                    // Passes !clicked as the first-click flag, so with clicked false the first
                    // click reports true and the next false; the click type is turned into two
                    // labels.
                    StatisticReporter.getInstance().reportStatus(bannerAd.adId,BannerExpressAd.decode(19, 27, 180),StringDecoder.getStatusLabel(type),StringDecoder.getTagLabel(type),
                            !bannerAd.clicked);
                    bannerAd.clicked=true;
                    // The post only happens when a listener was supplied, and it goes through the
                    // main handler.
                    if (bannerAd.expressCallback != null) {
                        bannerAd.mainHandler.post(new BannerClickRunnable(bannerAd));
                    }
                }

                @Override
                public final void onAdShow( View view, int i) {
                    LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 22, 41, 19905));
                    // Reports whether this is the first show of the current creative, then marks
                    // it shown before notifying.
                    StatisticReporter.getInstance().reportFlag(bannerAd.adId, BannerExpressAd.decode(49, 57, 3937), !bannerAd.exposed);
                    bannerAd.exposed=true;
                    bannerAd.notifyShow();
                }

                @Override
                public final void onRenderFail( View view, String msg, int code) {
                    LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 41, 64, 12350));
                    // A render failure fails the task and reports the SDK code with the elapsed
                    // time.
                    callback.onFailure();
                    StatisticReporter.getInstance().reportEvent(bannerAd.adId, decode(INTERACTION_ENCODED, 64, 72, 10209), requestId,
                            code,(SystemClock.elapsedRealtime()-startTime));
                    bannerAd.notifyError(TtErrorMapper.mapErrorCode(code),new StringBuilder(BannerExpressAd.decode(27, 44, 1323)).append(code).append(BannerExpressAd.decode(44, 49, 4604)).append(msg).toString());
                    // Destroys the failed ad only when it is not the one the adapter holds, so a
                    // creative already on screen is never torn down here.
                    if (bannerAd.expressAd != ad) {
                        ad.destroy();
                    }
                }

                @Override
                public final void onRenderSuccess( View view, float width, float height) {
                    LoganLogger.debug(TAG,decode(INTERACTION_ENCODED, 72, 98, -20742));
                    // Success is signalled to the task before the view swap.
                    callback.onSuccess();

                    StatisticReporter.getInstance().reportDuration(bannerAd.adId, decode(INTERACTION_ENCODED, 98, 106, -22339), requestId,
                            (SystemClock.elapsedRealtime()-startTime));


                    // The previous creative is destroyed before the new one is stored, so at most
                    // one ad is held at a time.
                    TTNativeExpressAd preAd= bannerAd.expressAd;
                    if(preAd!=null) {
                        preAd.destroy();
                    }

                    // Resets the first-click and first-show tracking for the new creative.
                    bannerAd.clicked=false;
                    bannerAd.exposed=false;
                    // Stored even when status is 5, so a later releaseAd or destroy still frees
                    // it.
                    bannerAd.expressAd=ad;
                    int currentStatus=bannerAd.getStatus();
                    // With status 5 the adapter gets no loaded notification and the container is
                    // left as it was.
                    if(currentStatus!=5) {

                        bannerAd.notifyLoaded();


                        // Clears the old rendered view before adding the new one, so the container
                        // holds one child.
                        bannerAd.container.removeAllViews();

                        int layoutWidth=DisplayUtils.getScreenWidth(bannerAd.activity);
                        // Screen width in pixels by 57 dp converted to pixels, matching the
                        // requested express size.
                        int layoutHeight=DisplayUtils.dipToPx(bannerAd.activity,57);
                        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(layoutWidth,layoutHeight);
                        bannerAd.container.addView(view,layoutParams);
                    }

                }
            });
            ad.setDislikeCallback( bannerAd.activity, new TTAdDislike.DislikeInteractionCallback() {

                @Override
                public final void onSelected( int i,  String s) {
                    LoganLogger.debug(TAG,decode(DISLIKE_ENCODED, 38, 59, 6234));
                    int currentStatus=bannerAd.getStatus();
                    // Ignored when status is 5; otherwise the dislike is reported, the ad is
                    // released on the main thread and the adapter is closed.
                    if(currentStatus==5){
                        return;
                    }
                    StatisticReporter.getInstance().reportPair(bannerAd.adId,decode(DISLIKE_ENCODED, 59, 67, 13585));
                    bannerAd.releaseAd();

                    bannerAd.notifyClose();
                }
                @Override
                public final void onCancel(){
                    // Cancel and refuse only log; the ad stays shown.
                    LoganLogger.debug(TAG,decode(DISLIKE_ENCODED, 0, 19, 5207));

                }
                @Override
                public final void onRefuse(){
                    LoganLogger.debug(TAG,decode(DISLIKE_ENCODED, 19, 38, -23626));

                }
            });

            // Rendering starts only after both listeners are attached, so every render callback
            // reaches the code above.
            ad.render();
        }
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
