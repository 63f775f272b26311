/*
 * Forwards playback events from a loaded reward video ad to its TtRewardVideoAdapter. It logs
 * every event and sends a statistic keyed by the adapter's posId for show, click and skip. The
 * adapter installs one instance when the ad arrives. Each callback then reads or updates the
 * adapter's package-private state (posId, rewardVideoAd, hasClicked, handler) and calls its notify
 * or report methods. Click and video-complete events are dropped while the adapter's status is 5.
 */
package com.ixtavio.mobad.tt;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.service.report.StatisticReporter;

final class RewardAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    /**
     * Holds every log and report string of this class as one flat table. Each decode call turns a
     * slice of it back into text, so adding a string means appending values and choosing the
     * start, end and key of its call.
     */
    private static short[] encodedChars = {8952,8952,8958,8905,8923,8909,8926,8904,8905,8904,8954,8901,8904,8905,8899,8941,8904,8844,8899,8898,8941,8904,8943,8896,8899,8927,8905,24661,24661,24659,24676,24694,24672,24691,24677,24676,24677,24663,24680,24677,24676,24686,24640,24677,24609,24686,24687,24640,24677,24658,24681,24686,24694,26392,26377,26374,26383,26375,26372,26369,26374,14746,14746,14748,14763,14777,14767,14780,14762,14763,14762,14744,14759,14762,14763,14753,14735,14762,14830,14753,14752,14735,14762,14744,14759,14762,14763,14753,14732,14767,14780,14733,14754,14759,14765,14757,15892,15877,15882,15875,15883,15880,15885,15882,-11881,-11881,-11887,-11866,-11852,-11870,-11855,-11865,-11866,-11865,-11883,-11862,-11865,-11866,-11860,-11902,-11865,-11805,-11860,-11859,-11887,-11866,-11852,-11870,-11855,-11865,-11883,-11866,-11855,-11862,-11867,-11846,25225,25225,25231,25272,25258,25276,25263,25273,25272,25273,25227,25268,25273,25272,25266,25244,25273,25341,25266,25267,25230,25270,25268,25261,25261,25272,25273,25227,25268,25273,25272,25266,17236,17221,17226,17219,17227,17224,17229,17226,-1481,-1481,-1487,-1530,-1516,-1534,-1519,-1529,-1530,-1529,-1483,-1526,-1529,-1530,-1524,-1502,-1529,-1469,-1524,-1523,-1483,-1526,-1529,-1530,-1524,-1504,-1524,-1522,-1517,-1521,-1530,-1513,-1530,-8086,-8086,-8084,-8101,-8119,-8097,-8116,-8102,-8101,-8102,-8088,-8105,-8102,-8101,-8111,-8065,-8102,-8162,-8111,-8112,-8088,-8105,-8102,-8101,-8111,-8069,-8116,-8116,-8111,-8116,-8704,-8704,-8616,-8620,-8703,-8678,-8673,-8678,-8677,-8701,-8678,-8620,-8700,-8680,-8683,-8691,-8620,-8687,-8698,-8698,-8677,-8698};

    final TtRewardVideoAdapter adapter;

    RewardAdInteractionListener(TtRewardVideoAdapter adapter) {
        this.adapter = adapter;
    }

    public void onAdShow() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(27, 53, 24577));
        StatisticReporter.getInstance().reportFlag(this.adapter.posId, decode(53, 61, 26472), true);
        this.adapter.notifyShow();
    }

    public void onAdVideoBarClick() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(61, 96, 14798));
        // Clicks are ignored while status is 5, and also while no ad is attached, because the
        // interaction type is read from the ad.
        if(this.adapter.getStatus() != 5) {
            TTRewardVideoAd ad = this.adapter.rewardVideoAd;
            if(ad != null) {
                int interactionType = ad.getInteractionType();
                // The last argument is true only for the first click, because hasClicked is set
                // right after it; later clicks still report, with false.
                StatisticReporter.getInstance().reportStatus(this.adapter.posId, decode(96, 104, 15972), StringDecoder.getStatusLabel(interactionType), StringDecoder.getTagLabel(interactionType), !this.adapter.hasClicked);
                this.adapter.hasClicked = true;
                // The click callback to the base adapter is posted to the adapter's main-looper
                // handler rather than called directly.
                this.adapter.handler.post(new Runnable() {
                    public final void run() {
                        adapter.reportVideoClick();
                    }
                });
            }
        }
    }

    public void onAdClose() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(0, 27, 8876));
        // A close reports the video close before the close notification; onSkippedVideo uses the
        // same order.
        RewardAdInteractionListener.this.adapter.reportVideoClose();
        RewardAdInteractionListener.this.adapter.notifyClose();
    }

    public void onVideoComplete() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(176, 209, -1437));
        // Completion is passed on only when status is not 5.
        if(this.adapter.getStatus() != 5) {
            this.adapter.notifyVideoComplete();
        }

    }

    public void onVideoError() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(209, 239, -8130));
        this.adapter.notifyPlayError(decode(239, 261, -8588));
    }

    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(104, 136, -11837));
        // Only a verified reward notifies, with an empty argument array; the amount and name are
        // not used.
        if(rewardVerify) {
            this.adapter.notifyReward(new Object[0]);
        }
    }

    public void onSkippedVideo() {
        LoganLogger.debug(TtRewardVideoAdapter.TAG, decode(136, 168, 25309));
        // A skip sends one extra statistic and is then handled exactly like a close.
        StatisticReporter.getInstance().reportPair(this.adapter.posId, decode(168, 176, 17188));
        RewardAdInteractionListener.this.adapter.reportVideoClose();
        RewardAdInteractionListener.this.adapter.notifyClose();
    }


    /**
     * Builds a string of end - start chars, each being the short at encodedChars[start + i] XORed
     * with key and cut to a char. For example, decode(27, 53, …) reads indices 27 to 52 into 26
     * chars. If start exceeds end, or end exceeds the table length, the call throws.
     */
    private static String decode(int start, int end, int key) {
        final char chars[] = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
