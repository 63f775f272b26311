/*
 * Loads and shows one reward video ad through a TTAdNative and reports the outcome to the
 * BaseRewardAdAdapter it extends. doLoad starts an asynchronous load whose listener records timing
 * statistics and fails the load on an error or a null ad. Otherwise it posts to the main thread to
 * store the ad, attach a RewardAdInteractionListener and signal loaded and ready. doShow then
 * plays the stored ad in the activity. Playback events come back through that listener, which
 * reads posId, rewardVideoAd, handler and hasClicked and calls reportVideoClose and
 * reportVideoClick.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseRewardAdAdapter;

/**
 * 激励视频
 */

public class TtRewardVideoAdapter extends BaseRewardAdAdapter {
    /**
     * Package-private so that the interaction listener can use it as the key for its statistics.
     */
    String posId;
    /**
     * Assigned by the main-thread load runnable and cleared by destroy; the interaction listener
     * reads it to get a click's interaction type.
     */
    TTRewardVideoAd rewardVideoAd;
    /**
     * Bound to the activity's main looper; the interaction listener posts click notifications
     * through it.
     */
    Handler handler;
    private String codeId;
    private TTAdNative adNative;
    private Activity activity;
    /**
     * Set by the interaction listener on the first click, so only that click's statistic is
     * flagged as first; volatile makes the write visible across threads.
     */
    volatile boolean hasClicked = false;
    private boolean portrait;
    /**
     * Must stay declared above TAG, because static initializers run in text order and TAG's
     * initializer reads this array.
     */
    private static short[] encodedChars = {2255};
    static String TAG = decode(0, 1, 2213);

    /**
     * The same XOR routine as the listener's, over this class's one-element table, so decode(0, 1,
     * …) is the only valid range.
     */
    private static String decode(int start, int end, int key) {
        final char chars[] = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public TtRewardVideoAdapter(Activity activity, String posId, String codeId, boolean portrait, TTAdNative adNative, AdLoadListener listener) {
        super(600000, listener);
        this.activity = activity;
        this.posId = posId;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adNative = adNative;
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    protected final boolean doLoad(final String slotId) {
        // Orientation is 1 when portrait and 2 otherwise; the user id is an empty string.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(portrait ? 1 : 2)
                .build();

        // Taken before the request so that every callback can report the time elapsed since the
        // load began, on the monotonic elapsedRealtime clock.
        final long startTime = SystemClock.elapsedRealtime();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // This anonymous listener has its own table and decode, which shadow the adapter's
            // static ones, so every unqualified decode call inside it reads this array.
            private final short[] encodedChars = {-31273, -31273, -31279, -31258, -31244, -31262, -31247, -31257,
                    -31258, -31257, -31275, -31254, -31257, -31258, -31252, -31294, -31257, -31325, -31252, -31251,
                    -31290, -31247, -31247, -31252, -31247, -31325, -31250, -31248, -31260, -31298, -18643, -18628,
                    -18637, -18630, -18638, -18639, -18636, -18637, -16423, -16423, -16511, -16434, -16446, -16439,
                    -16440, -16489, -17739, -17676, -17686, -17666, -17757, 779, 779, 781, 826, 808, 830, 813, 827,
                    826, 827, 777, 822, 827, 826, 816, 798, 827, 895, 816, 817, 781, 826, 808, 830, 813, 827, 777, 822,
                    827, 826, 816, 798, 827, 787, 816, 830, 827, 5403, 5386, 5381, 5388, 5380, 5383, 5378, 5381, 4662,
                    4662, 4718, 4706, 4654, 4653, 4643, 4646, 4706, 4661, 4651, 4662, 4650, 4706, 4652, 4663, 4654,
                    4654, 4706, 4643, 4646, 2382, 2399, 2384, 2393, 2385, 2386, 2391, 2384, -15612, -15612, -15614,
                    -15563, -15577, -15567, -15582, -15564, -15563, -15564, -15610, -15559, -15564, -15563, -15553,
                    -15599, -15564, -15504, -15553, -15554, -15614, -15563, -15577, -15567, -15582, -15564, -15610,
                    -15559, -15564, -15563, -15553, -15597, -15567, -15565, -15560, -15563, -15564};

            @Override
            public void onError(int code, String message) {
                LoganLogger.debug(TAG, decode(0, 30, -31357) + message);
                StatisticReporter.getInstance().reportEvent(posId, decode(30, 38, -18595), slotId, code, SystemClock.elapsedRealtime() - startTime);
                // The SDK code is mapped through TtErrorMapper, and the message joins the raw code
                // with the SDK's text.
                notifyLoadFailed(TtErrorMapper.toAdErrorCode(code), decode(38, 46, -16467) + code + decode(46, 51, -17767) + message);
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
                LoganLogger.debug(TAG, decode(51, 88, 863));
                // A null ad counts as a failure: the statistic carries code -20000 and the load
                // fails with -1.
                if (ttRewardVideoAd == null) {
                    StatisticReporter.getInstance().reportEvent(posId, decode(88, 96, 5483), slotId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadFailed(-1, decode(96, 117, 4674));
                    return;
                }
                // A load duration is recorded only for a non-null ad.
                StatisticReporter.getInstance().reportDuration(posId, decode(117, 125, 2366), slotId, SystemClock.elapsedRealtime() - startTime);
                // The ad and its interaction listener are attached on the main thread, and the ad is
                // then reported loaded. Until this runnable runs, rewardVideoAd still holds its
                // previous value.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        rewardVideoAd = ttRewardVideoAd;
                        rewardVideoAd.setRewardAdInteractionListener(new RewardAdInteractionListener(TtRewardVideoAdapter.this));
                        notifyAdLoaded();
                        notifyAdReady();
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // Caching only logs; readiness was already signalled when the ad was stored.
                LoganLogger.debug(TAG, decode(125, 162, -15536));
            }

            private String decode(int start, int end, int key) {
                final char chars[] = new char[end - start];
                for (int i = 0; i < end - start; ++i) {
                    chars[i] = (char)(encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        });
        // Returns at once; success or failure arrives later through the listener.
        return true;
    }

    @Override
    protected final boolean doShow(boolean mute) {
        // Plays the ad that the load runnable stored, in the activity given at construction.
        rewardVideoAd.showRewardVideoAd(activity);
        return true;
    }

    @Override
    public final int getSourceType() {
        return 1;
    }

    @Override
    public final int getEcpm() {
        return 0;
    }

    @Override
    public final boolean isReady() {
        // Ready means the base status is exactly 2.
        return getStatus() == 2;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Runs after the base cleanup so that the adapter stops holding the ad object; isReady
        // depends on status, not on this field.
        rewardVideoAd = null;
    }

    // Lets the interaction listener reach the protected callbacks of the base adapter.
    void reportVideoClose() {
        // Both bridges pass 0L as the base callback's argument.
        notifyVideoClose(0L);
    }

    void reportVideoClick() {
        notifyClick(0L);
    }
}
