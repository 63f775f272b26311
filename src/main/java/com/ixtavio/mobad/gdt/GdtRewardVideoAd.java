/*
 * Adapts the imported SDK's reward video ad to the BaseRewardAdAdapter lifecycle. loadAd builds
 * one RewardVideoAD with a listener on first use and starts a load, and showAd displays the loaded
 * ad. The listener turns SDK events into the base class's notify calls and sends statistics keyed
 * by appId. The clicked and closed flags are cleared by the load-success Callable. closed records
 * whether the video finished, which decides whether closing sends a report.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseRewardAdAdapter;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Callable;

public final class GdtRewardVideoAd extends BaseRewardAdAdapter {
    private static short[] encodedStrings = {-9435, -9434, -9418, -9424, -9465, -9451, -9469, -9456, -9466, -9465, -9466,
            -9420, -9461, -9466, -9465, -9459, -9437, -9466, -2298, -2299, -2283, -2285, -2268, -2250,
            -2272, -2253, -2267, -2268, -2267, -2281, -2264, -2267, -2268, -2258, -2304, -2267, -2207,
            -2258, -2257, -2304, -2299, -2302, -2259, -2264, -2270, -2262, -3609, -3612, -3596, -9086,
            -4257, -4260, -4276, -4278, -4227, -4241, -4231, -4246, -4228, -4227, -4228, -4274, -4239,
            -4228, -4227, -4233, -4263, -4228, -1621, -1624, -1608, -1602, -1655, -1637, -1651, -1634,
            -1656, -1655, -1656, -1606, -1659, -1656, -1655, -1661, -1619, -1656, -1588, -1661, -1662,
            -1619, -1624, -1617, -1664, -1661, -1633, -1655, -4116, -4113, -4097, -6832, -6829, -6845,
            -6843, -6798, -6816, -6794, -6811, -6797, -6798, -6797, -6847, -6786, -6797, -6798, -6792,
            -6826, -6797, -3943, -3942, -3958, -3956, -3909, -3927, -3905, -3924, -3910, -3909, -3910,
            -3960, -3913, -3910, -3909, -3919, -3937, -3910, -3842, -3919, -3920, -3937, -3942, -3941,
            -3930, -3922, -3919, -3923, -3909, -256, -253, -237, 26559, 26556, 26540, 26538, 26525, 26511,
            26521, 26506, 26524, 26525, 26524, 26542, 26513, 26524, 26525, 26519, 26553, 26524, 27114,
            27113, 27129, 27135, 27080, 27098, 27084, 27103, 27081, 27080, 27081, 27131, 27076, 27081,
            27080, 27074, 27116, 27081, 27021, 27074, 27075, 27116, 27113, 27105, 27074, 27084, 27081,
            30011, 30008, 29992, 29668, 29671, 29687, 29681, 29638, 29652, 29634, 29649, 29639, 29638,
            29639, 29685, 29642, 29639, 29638, 29644, 29666, 29639, 22599, 22596, 22612, 22610, 22629,
            22647, 22625, 22642, 22628, 22629, 22628, 22614, 22633, 22628, 22629, 22639, 22593, 22628,
            22560, 22639, 22638, 22593, 22596, 22611, 22632, 22639, 22647, -17616, -17613, -17629, -17627,
            -17646, -17664, -17642, -17659, -17645, -17646, -17645, -17631, -17634, -17645, -17646, -17640,
            -17610, -17645, -21702, -21703, -21719, -21713, -21736, -21750, -21732, -21745, -21735, -21736,
            -21735, -21717, -21740, -21735, -21736, -21742, -21700, -21735, -21667, -21742, -21741, -21704,
            -21745, -21745, -21742, -21745, -18697, -18700, -18716, -21397, -21400, -21384, -21472, -21460,
            -21393, -21405, -21400, -21399, -21450, -19716, -19779, -19805, -19785, -19734, 9311, 9308,
            9292, 9290, 9341, 9327, 9337, 9322, 9340, 9341, 9340, 9294, 9329, 9340, 9341, 9335, 9305, 9340,
            13362, 13361, 13345, 13351, 13328, 13314, 13332, 13319, 13329, 13328, 13329, 13347, 13340,
            13329, 13328, 13338, 13364, 13329, 13397, 13338, 13339, 13351, 13328, 13314, 13332, 13319,
            13329, 18929, 18930, 18914, 18916, 18899, 18881, 18903, 18884, 18898, 18899, 18898, 18912,
            18911, 18898, 18899, 18905, 18935, 18898, 19627, 19624, 19640, 19646, 19593, 19611, 19597,
            19614, 19592, 19593, 19592, 19642, 19589, 19592, 19593, 19587, 19629, 19592, 19660, 19587,
            19586, 19642, 19589, 19592, 19593, 19587, 19631, 19597, 19599, 19588, 19593, 19592, -1093,
            -1096, -1112, -1106, -1127, -1141, -1123, -1138, -1128, -1127, -1128, -1110, -1131, -1128,
            -1127, -1133, -1091, -1128, -6290, -6330, -6331, -6315, -6317, -6300, -6282, -6304, -6285,
            -6299, -6300, -6299, -6313, -6296, -6299, -6300, -6290, -6336, -6299, -6367, -6289, -6313,
            -6296, -6299, -6300, -6290, -6334, -6290, -6292, -6287, -6291, -6300, -6283, -6300};

    /**
     * Used as the key for every StatisticReporter call in this class, while posId identifies the
     * placement to the SDK and slotId is only stored.
     */
    private String appId;
    private String posId;
    private String slotId;
    private Context context;
    private RewardVideoAD rewardVideoAd;
    private String requestId;
    private boolean clicked = false;
    /**
     * Set by onVideoComplete and cleared on load success. onADClose reads it to report only closes
     * that happen before the video completes.
     */
    private boolean closed = false;
    private long loadStartTime;

    // Strings are stored XOR-encoded; returns the slice [start, end) XORed with key.
    private static String decode(int start, int end, int key) {
        // Produces end - start characters, each a stored short XORed with key and narrowed to a
        // char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    public GdtRewardVideoAd(Context context, String slotId, String appId, String posId, int autoClose, AdLoadListener adLoadListener) {
        super(autoClose, adLoadListener);
        this.appId = appId;
        this.posId = posId;
        this.slotId = slotId;
        this.context = context;
    }

    @Override
    public final void release() {
        super.release();
        // Nulling the SDK object makes the next loadAd build a new one. Calling showAd after
        // release without loading again would dereference null.
        rewardVideoAd = null;
    }

    public final int getAdType() {
        return 1;
    }

    @Override
    public final int getRequestType() {
        return 0;
    }

    @Override
    public final boolean isReady() {
        // Readiness depends only on the base class status being 2, not on the SDK's video cache
        // callback.
        return getStatus() == 2;
    }

    @Override
    protected final boolean loadAd(final String requestId) {
        this.requestId = requestId;

        // The SDK object is reused across loads until release. Only requestId and loadStartTime
        // change on later calls.
        if (rewardVideoAd == null) {
            rewardVideoAd = new RewardVideoAD(context, posId, new RewardVideoADListener() {
                @Override
                public final void onADLoad() {
                    LoganLogger.debug(decode(149, 167, 26616), decode(167, 194, 27053));
                    StatisticReporter.getInstance().reportDuration(GdtRewardVideoAd.this.appId, decode(194, 197, 30044), GdtRewardVideoAd.this.requestId, SystemClock.elapsedRealtime() - GdtRewardVideoAd.this.loadStartTime);
                    // The Callable resets both flags. The base class decides when to run it, so
                    // each successful load starts with the close report and first-click report
                    // enabled again.
                    GdtRewardVideoAd.this.notifyLoadSuccess(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            GdtRewardVideoAd.this.closed = false;
                            clicked = false;
                            return true;
                        }
                    });
                }

                @Override
                public final void onVideoCached() {
                    LoganLogger.debug(decode(349, 367, 18870), decode(367, 399, 19692));
                }

                @Override
                public final void onADShow() {
                    LoganLogger.debug(decode(197, 215, 29603), decode(215, 242, 22528));
                }

                @Override
                public final void onADExpose() {
                    LoganLogger.debug(decode(99, 117, -6889), decode(117, 146, -3874));
                    // Unlike the native adapter, the flag is always true here, so every exposure
                    // is reported as a first one.
                    StatisticReporter.getInstance().reportFlag(GdtRewardVideoAd.this.appId, decode(146, 149, -153), true);
                    GdtRewardVideoAd.this.notifyExposure();
                }

                @Override
                public final void onReward() {
                    LoganLogger.debug(decode(304, 322, 9240), decode(322, 349, 13429));
                    // Passes no extra arguments to the base class.
                    GdtRewardVideoAd.this.notifyReward(new Object[0]);
                }

                @Override
                public final void onADClick() {
                    LoganLogger.debug(decode(0, 18, -9374), decode(18, 46, -2239));
                    // The click flag is read before being set, so only the first click after a
                    // load reports true. Clicks are always forwarded with 0L.
                    StatisticReporter.getInstance().reportStatus(GdtRewardVideoAd.this.appId, decode(46, 49, -3712), decode(49, 50, -9037), "", !clicked);
                    clicked = true;
                    notifyClick(0L);
                }

                @Override
                public final void onVideoComplete() {
                    LoganLogger.debug(decode(399, 417, -1028), decode(417, 451, -6399));
                    // When the status is 5, the completion is ignored, closed stays false, and a
                    // later close would still be reported.
                    if (getStatus() == 5) {
                        return;
                    }

                    GdtRewardVideoAd.this.closed = true;
                    notifyVideoComplete();
                }

                @Override
                public final void onADClose() {
                    LoganLogger.debug(decode(50, 68, -4328), decode(68, 96, -1556));
                    // The base class is told of the close before the report and before
                    // notifyDismissed, and this order is kept whether or not the video completed.
                    GdtRewardVideoAd.this.notifyClose(0L);

                    if(!GdtRewardVideoAd.this.closed){
                        StatisticReporter.getInstance().reportPair(GdtRewardVideoAd.this.appId, decode(96, 99, -4213));
                    }

                    notifyDismissed();
                }

                @Override
                public final void onError(final AdError adError) {
                    LoganLogger.debug(decode(242, 260, -17545), decode(260, 286, -21635));
                    StatisticReporter.getInstance().reportEvent(GdtRewardVideoAd.this.appId, decode(286, 289, -18800), GdtRewardVideoAd.this.requestId, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                    // The raw SDK code goes to the report and into the message text, while
                    // notifyLoadFailed receives the code converted by ErrorCodeMapper.
                    notifyLoadFailed(ErrorCodeMapper.mapErrorCode(adError.getErrorCode()), decode(289, 299, -21492) + adError.getErrorCode() + decode(299, 304, -19760) + adError.getErrorMsg());
                }
            });
        }
        // Taken just before loadAD so the reported durations measure only the SDK load.
        this.loadStartTime = SystemClock.elapsedRealtime();
        this.rewardVideoAd.loadAD();
        return true;
    }

    @Override
    protected final boolean showAd(boolean bl) {
        // The boolean argument is ignored. This requires a prior loadAd, because rewardVideoAd is
        // only built there.
        this.rewardVideoAd.showAD();
        return true;
    }
}
