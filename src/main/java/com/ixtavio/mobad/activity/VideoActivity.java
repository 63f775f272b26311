/*
 * Runs a full-screen reward-video ad and relays the player's events to a listener found by play
 * id. onCreate passes the launch intent to handleAction. That method reads the action type, and
 * only type ACTION_TYPE_PLAY_REWARD_VIDEO goes on: it sets up the window, reads the play id, play
 * mode, ad item and material from the extras, fetches the listener from ListenerRegistry and
 * starts a VideoPresenter. Any other type finishes the activity at once. The presenter calls back
 * into mIVideoListener, which forwards each event to the listener, or to AdEventListener.DEFAULT
 * when none was registered, and closes the screen after errors, touches and some clicks. For
 * download ads, the first touch-with-callback registers mPkgInstallListener with PkgInstallTracker
 * so the presenter hears when the advertised package installs. onDestroy undoes the registration,
 * releases the presenter and drops the registry entry.
 */
package com.ixtavio.mobad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.audio.AudioVolumeReader;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.video.OfflineVideoFile;
import com.ixtavio.cmn.video.OnlineVideoFile;
import com.ixtavio.mobad.cmn.install.AdEventListener;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker.InstallRequest;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.video.player.VideoPresenter;
import com.ixtavio.mobad.video.player.listener.IVideoListener;
import com.ixtavio.mobad.video.player.registry.ListenerRegistry;

public class VideoActivity extends Activity
{
    /**
     * Backing table for the outer decode: every tag, extra key and log text in the outer class is
     * a slice [start, end) of this array combined with a per-call key. Slices must not be
     * reordered, because the index pairs at each call site refer to these positions.
     */
    private static short[] STRINGS = {-3883, -3862, -3865, -3866, -3860, -3902, -3872, -3849, -3862, -3851, -3862, -3849,
            -3846, -26867, -26830, -26817, -26818, -26828, -26854, -26824, -26833, -26830, -26835, -26830, -26833,
            -26846, 8756, 8767, 8743, 8766, 8712, 8813, 8292, 8236, 8231, 8255, 8230, 8209, 8309, 8785, 8712, 8717,
            8741, 8768, 12402, 12331, 12334, 12295, 12387, 15117, 15154, 15167, 15166, 15156, 15130, 15160, 15151,
            15154, 15149, 15154, 15151, 15138, 8909, 8911, 8926, 8937, 8901, 8901, 8920, 8910, 8899, 8900, 8907, 8926,
            8911, 8855, 17994, 18037, 18040, 18041, 18035, 18013, 18047, 18024, 18037, 18026, 18037, 18024, 18021,
            23679, 23677, 23660, 23644, 23671, 23663, 23670, 23668, 23671, 23673, 23676, 23624, 23667, 23679, 23638,
            23673, 23669, 23677, 23589, 19202, 19225, 19200, 19200, -24592, -24590, -24603, -24584, -24578, -24577,
            -24635, -24600, -24607, -24588, -29947, -29894, -29897, -29898, -29892, -29934, -29904, -29913, -29894,
            -29915, -29894, -29913, -29910, -32367, -32323, -32353, -32376, -32363, -32365, -32366, -32344, -32379,
            -32372, -32359, -32319, -31071, -31043, -31056, -31064, -31080, -31051, -17157, -17177, -17174, -17166,
            -17210, -17180, -17169, -17170, -24614, -24609, -24590, -24625, -24610, -24618, -24577, -24614, -24625,
            -24614, -32179, -32191, -32172, -32187, -32174, -32183, -32191, -32180, -32154, -32183, -32180, -32187,
            -32156, -32191, -32172, -32191, -28583, -28570, -28565, -28566, -28576, -28594, -28564, -28549, -28570,
            -28551, -28570, -28549, -28554, -30941, -30946, -30942, -30929, -30921, -30969, -30934, -30861, -30289,
            -30284, -30291, -30291, -25692, -25627, -25640, -25606, -25625, -25616, -25615, -25663, -25638, -25619,
            -25601, -25623, -25606, -25620, -25634, -25631, -25620, -25619, -25625, -25633, -25631, -25620, -25617,
            -25619, -25604, -25660, -25631, -25605, -25604, -25619, -25626, -25619, -25606, -25675, -25475, -25498,
            -25473, -25473, -29888, -29951, -29892, -29952, -29939, -29931, -29919, -29949, -29944, -29943, -29871,
            -17578, -17641, -17605, -17634, -17613, -17650, -17633, -17641, -17602, -17637, -17650, -17637, -17593,
            -25186, -25211, -25188, -25188, -17816, -17879, -17911, -17883, -17872, -17887, -17866, -17875, -17883,
            -17880, -17918, -17875, -17880, -17887, -17920, -17883, -17872, -17883, -17799, -27817, -27828, -27819,
            -27819, -31216, -31185, -31198, -31197, -31191, -31225, -31195, -31182, -31185, -31184, -31185, -31182,
            -31169, 5997, 5970, 5983, 5982, 5972, 6010, 5976, 5967, 5970, 5965, 5970, 5967, 5954, 6792, 6839, 6842,
            6843, 6833, 6815, 6845, 6826, 6839, 6824, 6839, 6826, 6823, 15000, 14993, 14979, 15014, 15001, 14996, 14997,
            15007, 15036, 14993, 15006, 14996, 15001, 15006, 14999, 15008, 14993, 14999, 14997, 15056, 15053, -9943,
            -9962, -9957, -9958, -9968, -9922, -9956, -9973, -9962, -9975, -9962, -9973, -9978, -11074, -11100, -11117,
            -11080, -11104, -11079, -11077, -11080, -11082, -11085, -11114, -11085, -11030, -8217, -8232, -8235, -8236,
            -8226, -8208, -8238, -8251, -8232, -8249, -8232, -8251, -8248, -13448, -13457, -13459, -13469, -13447,
            -13442, -13457, -13448, -13501, -13468, -13447, -13442, -13461, -13466, -13466, -13495, -13467, -13465,
            -13446, -13466, -13457, -13442, -13457, -13458, -13496, -13480, -13526, -13465, -13502, -13461, -13447,
            -13480, -13457, -13459, -13469, -13447, -13442, -13457, -13448, -13496, -13480, -13513, -7426, -7487, -7476,
            -7475, -7481, -7447, -7477, -7460, -7487, -7458, -7487, -7460, -7471, 30424, 30439, 30442, 30443, 30433,
            30415, 30445, 30458, 30439, 30456, 30439, 30458, 30455, 17798, 17821, 17793, 17814, 17812, 17818, 17792,
            17799, 17814, 17793, 17850, 17821, 17792, 17799, 17810, 17823, 17823, 17840, 17820, 17822, 17795, 17823,
            17814, 17799, 17814, 17815, 17841, 17825, 17875, 17822, 17851, 17810, 17792, 17825, 17814, 17812, 17818,
            17792, 17799, 17814, 17793, 17841, 17825, 17870, 22294, 22313, 22308, 22309, 22319, 22273, 22307, 22324,
            22313, 22326, 22313, 22324, 22329, -14936, -14953, -14950, -14949, -14959, -14913, -14947, -14966, -14953,
            -14968, -14953, -14966, -14969, -14516, -14515, -14496, -14516, -14515, -14523, -14518, -14524, -14506,
            -14511, -14526, -14505, -14518, -14516, -14515, -14496, -14517, -14526, -14515, -14524, -14522, -14521,
            -14589, -14515, -14522, -14508, -14496, -14516, -14515, -14523, -14518, -14524, -14562, -9206, -9163, -9160,
            -9159, -9165, -9187, -9153, -9176, -9163, -9174, -9163, -9176, -9179, 26988, 26963, 26974, 26975, 26965,
            27003, 26969, 26958, 26963, 26956, 26963, 26958, 26947, 25544, 25545, 25572, 25557, 25538, 25542, 25555,
            25538, -32667, -32678, -32681, -32682, -32676, -32654, -32688, -32697, -32678, -32699, -32678, -32697,
            -32694, -18909, -18910, -18936, -18903, -18881, -18888, -18882, -18909, -18891, -30928, -30961, -30974,
            -30973, -30967, -30937, -30971, -30958, -30961, -30960, -30961, -30958, -30945, -7381, -7404, -7399, -7400,
            -7406, -7364, -7394, -7415, -7404, -7413, -7404, -7415, -7420, -9516, -9515, -9493, -9510, -9522, -9528,
            -9506, -31808, -31745, -31758, -31757, -31751, -31785, -31755, -31774, -31745, -31776, -31745, -31774,
            -31761, -18039, -18040, -17996, -18045, -18027, -18029, -18037, -18045, -1419, -1417, -1440, -1411, -1413,
            -1414, -1472, -1427, -1436, -1423, -9051, -9056, -9075, -9040, -9055, -9047, -9088, -9051, -9040, -9051,
            -244, -246, -243, -231, -226, -228, -230, -213, -250, -241, -230, -30920, -30924, -30943, -30928, -30937,
            -30916, -30924, -30919, -30957, -30916, -30919, -30928, -30959, -30924, -30943, -30924, 20627, 20623, 20610,
            20634, 20650, 20615, -15135, -15107, -15120, -15128, -15140, -15106, -15115, -15116, 23425, 23486, 23475,
            23474, 23480, 23446, 23476, 23459, 23486, 23457, 23486, 23459, 23470};

    /**
     * Static fields are initialised in text order, so STRINGS is already filled when this decode
     * call runs. Moving TAG or any EXTRA_KEY_* field above STRINGS would make decode read a null
     * array and fail class initialisation.
     */
    private static String TAG = decode(742, 755, 23511);

    /**
     * Stays -1 until handleAction reads the extra. onKeyDown, onDestroy and onConfigurationChanged
     * act only when this equals ACTION_TYPE_PLAY_REWARD_VIDEO, so an activity launched without
     * that extra skips all of their reward-video handling.
     */
    private int mActionType = -1;

    /**
     * 播放激励视频
     */
    public static final int ACTION_TYPE_PLAY_REWARD_VIDEO = 1;

    /**
     * The EXTRA_KEY_* values are computed when the class loads rather than being literals, so they
     * are not compile-time constants and cannot be used as switch case labels.
     */
    public static String EXTRA_KEY_ACTION_TYPE = decode(681, 691, -1516);

    public static String EXTRA_KEY_PLAY_ID = decode(728, 734, 20707);

    public static String EXTRA_KEY_VIDEO_PLAY_MODE = decode(734, 742, -15215);

    public static String EXTRA_KEY_AD_ITEM_DATA = decode(691, 701, -9020);

    public static String EXTRA_KEY_MATERIAL_FILE_DATA = decode(712, 728, -30891);

    public static String EXTRA_KEY_IS_USE_SURFACETYPE = decode(701, 712, -129);

    /**
     * Starts empty so that onDestroy's emptiness check skips ListenerRegistry.remove when no play
     * id was ever read.
     */
    private String mPlayId = "";

    /**
     * 1 selects a local file path built from the material's url and md5, and 2 selects
     * OnlineVideoFile's path for the url. Any other value, including the default 0, hands an empty
     * path to the presenter.
     */
    private int mPlayMode = 0;

    private VideoPresenter mVideoPresenter;

    /**
     * May be null when the registry has no entry for the play id. Callers go through
     * getProxyIRewardVideoWidgetListener, which substitutes the default listener.
     */
    private AdEventListener mProxyIRewardVideoWidgetListener;

    private AdItemData mAdItemData;

    private MaterialFileData mMaterialFileData;

    /**
     * Makes registration with PkgInstallTracker happen at most once per activity, and lets
     * unregistration run only when a registration succeeded.
     */
    private boolean mHasRegisterBR = false;

    /**
     * Handed to VideoPresenter in setVideoData. Each callback logs, then forwards to the proxy
     * listener. Most callbacks catch the listener's exceptions and log them. onErrorCode,
     * onAdTouchAndClose and onAdLoaded have no try block, so their exceptions reach the presenter.
     */
    private IVideoListener mIVideoListener = new IVideoListener() {
        // Inside this anonymous class, calls to decode resolve to its own static decode and this
        // table, which hide the outer ones. The index pairs used here therefore point into this
        // array, not the outer STRINGS.
        private static short[] STRINGS = {8225, 8222, 8211, 8210, 8216, 8246, 8212, 8195, 8222, 8193, 8222, 8195, 8206, 2269,
                2268, 2276, 2267, 2262, 2263, 2269, 2274, 2270, 2259, 2251, 2273, 2246, 2259, 2240, 2246, 2272, 2263,
                2242, 2269, 2240, 2246, 2194, 2244, 2267, 2263, 2245, 2191, 5148, 5127, 5150, 5150, 9561, 9492, 9489,
                9532, 9473, 9488, 9496, 9521, 9492, 9473, 9492, 9544, 6938, 6913, 6936, 6936, 7447, 7464, 7461, 7460,
                7470, 7424, 7458, 7477, 7464, 7479, 7464, 7477, 7480, 8898, 8957, 8944, 8945, 8955, 8917, 8951, 8928,
                8957, 8930, 8957, 8928, 8941, 3323, 3322, 3266, 3325, 3312, 3313, 3323, 3268, 3320, 3317, 3309, 3268,
                3317, 3297, 3303, 3313, 3252, 3298, 3325, 3313, 3299, 3241, 6797, 6806, 6799, 6799, 7498, 7431, 7426,
                7471, 7442, 7427, 7435, 7458, 7431, 7442, 7431, 7515, 8987, 8960, 8985, 8985, 9468, 9395, 9381, 9378,
                9378, 9397, 9406, 9380, 9344, 9407, 9379, 9401, 9380, 9401, 9407, 9406, 9453, 87, 104, 101, 100, 110,
                64, 98, 117, 104, 119, 104, 117, 120, 1090, 1149, 1136, 1137, 1147, 1109, 1143, 1120, 1149, 1122, 1149,
                1120, 1133, 9935, 9934, 9973, 9939, 9925, 9938, 9970, 9925, 9926, 9941, 9939, 9925, 9968, 9932, 9921,
                9945, 9856, 9942, 9929, 9925, 9943, 9885, 6490, 6418, 6431, 6423, 6426, 6425, 6417, 6453, 6425, 6425,
                6404, 6418, 6431, 6424, 6423, 6402, 6419, 6486, 6475, 6486, 3053, 3026, 3039, 3038, 3028, 3066, 3032,
                3023, 3026, 3021, 3026, 3023, 3010, 7521, 7520, 7512, 7527, 7530, 7531, 7521, 7501, 7522, 7521, 7549,
                7531, 7470, 7544, 7527, 7531, 7545, 7475, 6198, 6189, 6196, 6196, 7, 72, 68, 68, 89, 79, 66, 69, 74, 95,
                78, 22, 6339, 6286, 6283, 6310, 6299, 6282, 6274, 6315, 6286, 6299, 6286, 6354, 4465, 4458, 4467, 4467,
                510, 433, 423, 416, 416, 439, 444, 422, 386, 445, 417, 443, 422, 443, 445, 444, 495, 1667, 1724, 1713,
                1712, 1722, 1684, 1718, 1697, 1724, 1699, 1724, 1697, 1708, 1255, 1240, 1237, 1236, 1246, 1264, 1234,
                1221, 1240, 1223, 1240, 1221, 1224, 5056, 5057, 5113, 5062, 5067, 5066, 5056, 5100, 5059, 5062, 5068,
                5060, 5007, 5081, 5062, 5066, 5080, 5010, 9598, 9573, 9596, 9596, 6814, 6865, 6877, 6877, 6848, 6870,
                6875, 6876, 6867, 6854, 6871, 6799, 4005, 4072, 4077, 4032, 4093, 4076, 4068, 4045, 4072, 4093, 4072,
                4020, 5203, 5192, 5201, 5201, 2284, 2221, 2209, 2228, 2213, 2226, 2217, 2209, 2220, 2182, 2217, 2220,
                2213, 2180, 2209, 2228, 2209, 2301, 5982, 5957, 5980, 5980, 5343, 5264, 5254, 5249, 5249, 5270, 5277,
                5255, 5283, 5276, 5248, 5274, 5255, 5274, 5276, 5277, 5326, 693, 760, 765, 730, 757, 752, 762, 754, 728,
                747, 764, 760, 676, 6119, 6104, 6101, 6100, 6110, 6128, 6098, 6085, 6104, 6087, 6104, 6085, 6088, 7329,
                7326, 7315, 7314, 7320, 7350, 7316, 7299, 7326, 7297, 7326, 7299, 7310, 3867, 3866, 3874, 3867, 3864,
                3841, 3865, 3857, 3879, 3843, 3869, 3840, 3863, 3868, 3895, 3864, 3869, 3863, 3871, 3924, 3842, 3869,
                3857, 3843, 3913, 4596, 4591, 4598, 4598, 1897, 1830, 1834, 1834, 1847, 1825, 1836, 1835, 1828, 1841,
                1824, 1912, 9589, 9528, 9533, 9488, 9517, 9532, 9524, 9501, 9528, 9517, 9528, 9572, 8820, 8815, 8822,
                8822, 8394, 8325, 8339, 8340, 8340, 8323, 8328, 8338, 8374, 8329, 8341, 8335, 8338, 8335, 8329, 8328,
                8411, 2574, 2641, 2645, 2635, 2646, 2625, 2634, 2669, 2636, 2591, 1706, 1685, 1688, 1689, 1683, 1725,
                1695, 1672, 1685, 1674, 1685, 1672, 1669, 7969, 7966, 7955, 7954, 7960, 7990, 7956, 7939, 7966, 7937,
                7966, 7939, 7950, 1712, 1713, 1706, 1719, 1720, 1703, 1681, 1712, 1676, 1723, 1712, 1722, 1723, 1708,
                1677, 1707, 1725, 1725, 1723, 1709, 1709, 2543, 2512, 2525, 2524, 2518, 2552, 2522, 2509, 2512, 2511,
                2512, 2509, 2496, 8596, 8597, 8621, 8594, 8607, 8606, 8596, 8619, 8599, 8602, 8578, 8632, 8596, 8598,
                8587, 8599, 8606, 8591, 8606, 8667, 8589, 8594, 8606, 8588, 8646, 9348, 9375, 9350, 9350, 5168, 5245,
                5240, 5205, 5224, 5241, 5233, 5208, 5245, 5224, 5245, 5153, 6232, 6211, 6234, 6234, 3804, 3811, 3822,
                3823, 3813, 3787, 3817, 3838, 3811, 3836, 3811, 3838, 3827, 3044, 3035, 3030, 3031, 3037, 3059, 3025,
                3014, 3035, 3012, 3035, 3014, 3019, 8304, 8305, 8265, 8310, 8315, 8314, 8304, 8271, 8307, 8318, 8294,
                8271, 8301, 8304, 8316, 8314, 8300, 8300, 8255, 8297, 8310, 8314, 8296, 8226, 429, 438, 431, 431, 1984,
                1933, 1928, 1957, 1944, 1929, 1921, 1960, 1933, 1944, 1933, 2001, 426, 433, 424, 424, 1946, 2005, 1987,
                1988, 1988, 2003, 2008, 1986, 2022, 2009, 1989, 2015, 1986, 2015, 2009, 2008, 1931, 1763, 1756, 1745,
                1744, 1754, 1780, 1750, 1729, 1756, 1731, 1756, 1729, 1740};

        @Override
        public void onErrorCode(int errCode) {
            // This callback has no try block, so an exception from the listener propagates and
            // closeScreen is not reached.
            getProxyIRewardVideoWidgetListener().onErrorCode(errCode);
            closeScreen();
        }
        // Forwards the show event unchanged. The activity stays open.
        @Override
        public void onAdShow(View view, AdItemData adItemData, MaterialFileData materialFileData) {
            LoganLogger.debug(decode(0, 13, 8311), decode(13, 41, 2226) + ((view == null) ? decode(41, 45, 5234) : view.getId()) + decode(45, 57, 9589) + ((adItemData == null) ? decode(57, 61, 7028) : adItemData.toString()));
            try {
                getProxyIRewardVideoWidgetListener().onAdShow(view, adItemData, materialFileData);
            } catch (Exception e) {
                LoganLogger.info(decode(61, 74, 7489), "", e);
            }
        }
        // Same as onAdShow, but carries the show timestamp through to the listener.
        @Override
        public void onAdShowAt(View view, AdItemData adItemData, MaterialFileData materialFileData, long showTime) {
            LoganLogger.debug(decode(74, 87, 8852), decode(87, 109, 3220) + ((view == null) ? decode(109, 113, 6883) : view.getId()) + decode(113, 125, 7526) + ((adItemData == null) ? decode(125, 129, 9077) : adItemData.toString()) + decode(129, 146, 9424) + showTime);
            try {
                getProxyIRewardVideoWidgetListener().onAdShowAt(view, adItemData, materialFileData, showTime);
            } catch (Exception e) {
                LoganLogger.info(decode(146, 159, 1), "", e);
            }
        }
        // After forwarding, only the first material entry's target type decides whether the
        // activity closes.
        @Override
        public void onAdClick(View view, AdItemData adItemData, MaterialFileData materialFileData) {
            LoganLogger.debug(decode(579, 592, 2489), decode(592, 617, 8699) + ((view == null) ? decode(617, 621, 9450) : view.getId()) + decode(621, 633, 5148) + ((adItemData == null) ? decode(633, 637, 6198) : adItemData.toString()));
            try {
                getProxyIRewardVideoWidgetListener().onAdClick(view, adItemData, materialFileData);
                // A null item, a null or empty material list, or a null first entry skips the
                // switch, so the screen stays open. Type 0 closes only when hasVideoLandingPage
                // finds a non-empty landing URL. Types 1 and 2 keep the screen open. Any other
                // type closes it, for example 5 falls to default and calls closeScreen.
                if (adItemData != null && null != adItemData.getMaterialDataList() && adItemData.getMaterialDataList().size() > 0 && null != adItemData.getMaterialDataList().get(0)) {
                    switch (adItemData.getMaterialDataList().get(0).getTargetType()) {
                        case 0:
                            boolean flag = hasVideoLandingPage(adItemData);
                            if (flag) {
                                closeScreen();
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        default:
                            closeScreen();
                            break;
                    }
                }
            } catch (Exception e) {
                LoganLogger.info(decode(637, 650, 3722), "", e);
            }
        }

        // Forwards only. Unlike onAdClick it never closes the screen, whatever the target type.
        @Override
        public void onAdClickAt(View view, AdItemData adItemData, MaterialFileData materialFileData, long clickTime) {
            LoganLogger.debug(decode(650, 663, 2994), decode(663, 687, 8223) + ((view == null) ? decode(687, 691, 451) : view.getId()) + decode(691, 703, 2028) + ((adItemData == null) ? decode(703, 707, 452) : adItemData.toString()) + decode(707, 724, 1974) + clickTime);
            try {
                getProxyIRewardVideoWidgetListener().onAdClickAt(view, adItemData, materialFileData, clickTime);
            } catch (Exception e) {
                LoganLogger.info(decode(724, 737, 1717), "", e);
            }
        }

        // Reports the touch as onAdTouch using the activity's own ad item and material rather than
        // any passed in, with -1L in place of a click time, then closes.
        @Override
        public void onAdTouchAndClose(View view, int[] downXY) {
            LoganLogger.debug(decode(159, 172, 1044), decode(172, 194, 9888) + view + decode(194, 214, 6518) + getCoordinate(downXY));
            // There is no try block here, so if the listener throws, closeScreen is skipped and
            // the exception propagates to the caller.
            getProxyIRewardVideoWidgetListener().onAdTouch(view, downXY, mAdItemData, mMaterialFileData, -1L);
            closeScreen();
        }

        @Override
        public void onAdTouch(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData, long clickTime) {
            LoganLogger.debug(decode(214, 227, 3003), decode(227, 245, 7438) + ((view == null) ? decode(245, 249, 6232) : view.getId()) + decode(249, 261, 43) + getCoordinate(downXY) + decode(261, 273, 6383) + ((adItemData == null) ? decode(273, 277, 4383) : adItemData.toString()) + decode(277, 294, 466) + clickTime);
            try {
                // closeScreen sits inside the try, so the activity closes only if forwarding to the
                // listener did not throw.
                getProxyIRewardVideoWidgetListener().onAdTouch(view, downXY, adItemData, materialFileData, clickTime);
                closeScreen();
            } catch (Exception e) {
                LoganLogger.info(decode(294, 307, 1749), "", e);
            }
        }

        // Forwards the touch together with its report callback. For download ads it first starts
        // install tracking.
        @Override
        public void onAdTouchWithCallback(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData, long clickTime, ReportCallback clickExtra) {
            LoganLogger.debug(decode(307, 320, 1201), decode(320, 338, 5039) + ((view == null) ? decode(338, 342, 9488) : view.getId()) + decode(342, 354, 6834) + getCoordinate(downXY) + decode(354, 366, 3977) + ((adItemData == null) ? decode(366, 370, 5181) : adItemData.toString()) + decode(370, 388, 2240) + ((materialFileData == null) ? decode(388, 392, 5936) : materialFileData.toString()) + decode(392, 409, 5363) + clickTime + decode(409, 422, 665) + clickExtra);
            try {
                // Registration comes before forwarding, so it is already in place even if the
                // listener then throws. registerInstallCompletedBR catches its own failures and
                // does not stop the forward.
                if (isDownloadAd()) {
                    registerInstallCompletedBR();
                }
                getProxyIRewardVideoWidgetListener().onAdTouchWithCallback(view, downXY, adItemData, materialFileData, clickTime, clickExtra);
            } catch (Exception e) {
                LoganLogger.info(decode(422, 435, 6065), "", e);
            }
        }

        // Forwards the touch along with whether the presenter parsed its URL. The screen stays
        // open.
        @Override
        public void onAdTouchWithResult(View view, int[] downXY, AdItemData adItemData, MaterialFileData materialFileData, long clickTime, boolean isParseUrlSuccess) {
            LoganLogger.debug(decode(435, 448, 7415), decode(448, 473, 3956) + ((view == null) ? decode(473, 477, 4506) : view.getId()) + decode(477, 489, 1861) + getCoordinate(downXY) + decode(489, 501, 9561) + ((adItemData == null) ? decode(501, 505, 8730) : adItemData.toString()) + decode(505, 522, 8422) + clickTime + decode(522, 532, 2594) + isParseUrlSuccess);
            try {
                getProxyIRewardVideoWidgetListener().onAdTouchWithResult(view, downXY, adItemData, materialFileData, clickTime, isParseUrlSuccess);
            } catch (Exception e) {
                LoganLogger.info(decode(532, 545, 1788), "", e);
            }
        }

        // Forwarded without a try block, so a listener exception propagates to the presenter.
        @Override
        public void onAdLoaded(AdItemData adItemData) {
            LoganLogger.debug(decode(545, 558, 8055), decode(558, 579, 1758));
            getProxyIRewardVideoWidgetListener().onAdLoaded(adItemData);
        }

        /** Decodes the XOR-masked characters STRINGS[start..end) with the given key. */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (STRINGS[start + i] ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * True only when the first material entry's action type is 2 or 3. A null item or a null or
     * empty list gives false.
     */
    private boolean isDownloadAd() {
        boolean isDownloadAd = false;
        if (null != mAdItemData && mAdItemData.getMaterialDataList() != null && mAdItemData.getMaterialDataList().size() > 0) {
            if (2 == mAdItemData.getMaterialDataList().get(0).getActionType()
                    || 3 == mAdItemData.getMaterialDataList().get(0).getActionType()) {
                isDownloadAd = true;
            }
        }
        LoganLogger.debug(decode(361, 374, -9857), decode(374, 387, -11049) + isDownloadAd);
        return isDownloadAd;
    }

    /**
     * Uses the same action-type test as isDownloadAd and returns the first entry's package name,
     * or "" otherwise. Register, unregister and the install callback each recompute it from
     * mAdItemData, so all three use the same key as long as mAdItemData is not changed after
     * handleAction.
     */
    private String getDownloadPkgName() {
        String pkg = "";
        if (null != mAdItemData && mAdItemData.getMaterialDataList() != null && mAdItemData.getMaterialDataList().size() > 0) {
            if (2 == mAdItemData.getMaterialDataList().get(0).getActionType()
                    || 3 == mAdItemData.getMaterialDataList().get(0).getActionType()) {
                pkg = mAdItemData.getMaterialDataList().get(0).getPkgName();
            }
        }
        LoganLogger.debug(decode(76, 89, 17948), decode(89, 108, 23576) + ((pkg != null) ? pkg : decode(108, 112, 19308)));
        return pkg;
    }

    /**
     * Receives package events from PkgInstallTracker once registerInstallCompletedBR has run. Only
     * installs are acted on. Replace and remove events are ignored. As in mIVideoListener, decode
     * here uses this class's own table.
     */
    private InstallRequest mPkgInstallListener = new InstallRequest() {
        private static short[] STRINGS = {5752, 5703, 5706, 5707, 5697, 5743, 5709, 5722, 5703, 5720, 5703, 5722, 5719, 6037,
                6034, 6031, 6024, 6045, 6032, 6032, 6108, 6028, 6039, 6043, 6066, 6045, 6033, 6041, 6081, 6702, 6673,
                6684, 6685, 6679, 6713, 6683, 6668, 6673, 6670, 6673, 6668, 6657, 4274, 4281, 4272, 4287, 4278, 4276,
                4337, 4228, 4248, 4351};

        @Override
        public void onPkgInstalled(AdItemData adItem, String pkgName) {
            LoganLogger.debug(decode(0, 13, 5678), decode(13, 29, 6140) + pkgName);
            String downloadPkg = getDownloadPkgName();
            // An empty download package never matches, so an install reported while no download ad
            // is showing is ignored. When names match, the presenter is told about the install. If
            // it is null, nothing happens.
            if (!StringUtils.isEmpty(downloadPkg) && downloadPkg.equals(pkgName)) {
                LoganLogger.debug(decode(29, 42, 6776), decode(42, 52, 4305));
                if (mVideoPresenter != null) {
                    mVideoPresenter.onAppInstalled(pkgName);
                }
            }

        }

        @Override
        public void onPkgReplaced(AdItemData adItemData, String pkgName) {
        }

        @Override
        public void onPkgRemoved(AdItemData adItem, String pkgName) {

        }

        /** Decodes the XOR-masked characters STRINGS[start..end) with the given key. */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (STRINGS[start + i] ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * Reads all launch parameters and starts playback. Any exception, such as a null material in
     * play mode 1 or 2 dereferenced by setVideoData, is logged and ends in closeScreen.
     */
    private void handleAction(Intent intent) {
        try {
            if(intent == null) {
                return;
            }
            // A missing extra yields -1, which takes the else branch and finishes the activity.
            mActionType = intent.getIntExtra(decode(112, 122, -24687), -1);
            LoganLogger.debug(decode(122, 135, -29869), decode(135, 147, -32260) + mActionType);
            if (mActionType == ACTION_TYPE_PLAY_REWARD_VIDEO) {
                // requestWindowFeature only works before content is added to the window, so the
                // window is set up here, ahead of the presenter's creation in setVideoData.
                setRewardVideoWindowFeature();
                mPlayId = intent.getStringExtra(decode(147, 153, -31023));
                // The listener is looked up by the play id the launcher supplied. If there is no
                // entry, the field stays null and the default listener is used.
                mProxyIRewardVideoWidgetListener = ListenerRegistry.get(mPlayId);
                mPlayMode = intent.getIntExtra(decode(153, 161, -17269), 0);
                mAdItemData = intent.getParcelableExtra(decode(161, 171, -24645));
                mMaterialFileData = intent.getParcelableExtra(decode(171, 187, -32224));
                // Orientation is requested before playback starts, so the presenter begins in the
                // intended orientation.
                setActivityOrientation(mAdItemData);
                LoganLogger.debug(decode(187, 200, -28657), decode(200, 208, -30898) + ((mPlayId != null) ? mPlayId : decode(208, 212, -30271))
                        + decode(212, 246, -25720)
                        + ((null != mProxyIRewardVideoWidgetListener) ? mProxyIRewardVideoWidgetListener : decode(246, 250, -25581))
                        + decode(250, 261, -29844) + mPlayMode
                        + decode(261, 274, -17542) + ((mAdItemData != null) ? mAdItemData.toString() : decode(274, 278, -25104))
                        + decode(278, 297, -17852) + ((mMaterialFileData != null) ? mMaterialFileData.toString() : decode(297, 301, -27847)));
                setVideoData();
            } else {
                // Any action type other than 1 finishes immediately. Later lifecycle methods then
                // skip their reward-video branches.
                closeScreen();
            }
        } catch (Exception e) {
            LoganLogger.info(decode(301, 314, -31162), "", e);
            closeScreen();
        }
    }

    /**
     * Creates the presenter bound to mIVideoListener, resolves the video path from the play mode,
     * and starts playback. Mode 1 uses the material's url and md5, and mode 2 uses only the url
     * with the application context.
     */
    private void setVideoData() {
        mVideoPresenter = new VideoPresenter(this, mIVideoListener);
        String videoFilePath = "";
        if (mPlayMode == 1) {
            videoFilePath = OfflineVideoFile.getPath(this, mMaterialFileData.getUrl(), mMaterialFileData.getMd5());
        } else if (mPlayMode == 2) {
            videoFilePath = OnlineVideoFile.getPath(this.getApplicationContext(), mMaterialFileData.getUrl());
        }
        mVideoPresenter.play(mAdItemData, mMaterialFileData, mPlayMode, videoFilePath);
    }

    /**
     * True when the first material entry has a non-empty landing page URL. Exceptions from the
     * getters are logged and count as false.
     */
    private boolean hasVideoLandingPage(AdItemData adItemData) {
        boolean hasLandingPage = false;
        try {
            if (null != adItemData && null != adItemData.getMaterialDataList() && adItemData.getMaterialDataList().size() > 0 && null != adItemData.getMaterialDataList().get(0) &&
                    !StringUtils.isEmpty(adItemData.getMaterialDataList().get(0).getLandingPageUrl())) {
                hasLandingPage = true;
            }
        } catch (Exception e) {
            LoganLogger.info(decode(314, 327, 5947), "", e);
        }
        LoganLogger.debug(decode(327, 340, 6878), decode(340, 361, 15088) + hasLandingPage);
        return hasLandingPage;
    }


    /**
     * Configures the window before any content is attached: no title, an opaque black background
     * (alpha 0xff with zero RGB), full screen and screen kept on. The hardware volume keys are
     * also set to control the music stream.
     */
    private void setRewardVideoWindowFeature() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // From Android P on, content may extend into the display cutout along the short edges, so
        // the video can fill notched screens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            final Window window = getWindow();
            View decorView = window.getDecorView();
            // Immersive sticky full screen with hidden navigation bar
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                private static short[] STRINGS = {-11805, -11812, -11823, -11824, -11814, -11788, -11818, -11839, -11812,
                        -11837, -11812, -11839, -11828, -665, -656, -666, -656, -671, -715, -666, -660, -666, -671,
                        -656, -648, -715, -672, -644};

                @Override
                public void onSystemUiVisibilityChange(int v) {
                    // SYSTEM_UI_FLAG_HIDE_NAVIGATION is 2 and SYSTEM_UI_FLAG_FULLSCREEN is 4, so
                    // each mask equals its flag only when that bit is set. For example v = 6 keeps
                    // both and does nothing, while v = 0, as when the bars reappear, reapplies the
                    // immersive flags.
                    if ((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & v) != 2 || (View.SYSTEM_UI_FLAG_FULLSCREEN & v) != 4) {
                        LoganLogger.debug(decode(0, 13, -11851), decode(13, 28, -747));
                        window.getDecorView().setSystemUiVisibility(5894);
                    }
                }

                /** Decodes the XOR-masked characters STRINGS[start..end) with the given key. */
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (STRINGS[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    /**
     * An ad orientation of 1 forces landscape and 2 forces portrait. Any other value, or a null
     * item, leaves the activity's current orientation setting.
     */
    private void setActivityOrientation(AdItemData adItemData) {
        if (adItemData != null) {
            switch (adItemData.getOrientation()) {
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the presenter's volume-switch state from a volume key press. A down press while the
     * music volume is 0 or 1 sets it to false, because one more step from 1 reaches 0. Every other
     * press, including every up press, sets true. Nothing happens before the presenter exists.
     */
    private void changeVolumeSwitchStatus(boolean isVolumeDown) {
        try {
            if (mVideoPresenter != null) {
                if (isVolumeDown && (1 == AudioVolumeReader.getMusicVolume(VideoActivity.this)
                        || 0 == AudioVolumeReader.getMusicVolume(VideoActivity.this))) {
                    mVideoPresenter.setVolumeSwitchStatus(false);
                }else{
                    mVideoPresenter.setVolumeSwitchStatus(true);
                }
            }
        } catch (Exception e) {
            LoganLogger.info(decode(0, 13, -3965), "", e);
        }
    }

    /**
     * During reward playback, BACK and HOME are consumed by returning true, so the back key does
     * not finish the activity. Volume keys update the presenter and then fall through to super, so
     * normal volume handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mActionType == ACTION_TYPE_PLAY_REWARD_VIDEO) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    changeVolumeSwitchStatus(false);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    changeVolumeSwitchStatus(true);
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoganLogger.debug(decode(584, 597, 26938), decode(597, 605, 25511));
        // All setup runs through handleAction from the launch intent. Nothing is restored from
        // savedInstanceState.
        handleAction(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoganLogger.debug(decode(640, 653, -7299), decode(653, 660, -9541));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoganLogger.debug(decode(660, 673, -31850), decode(673, 681, -17946));
    }


    /**
     * Teardown order: stop install tracking, release the presenter, then remove this play id's
     * listener from the registry, with super.onDestroy last. Any exception is logged, so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        LoganLogger.debug(decode(605, 618, -32717), decode(618, 627, -18868));
        try {
            if (mActionType == ACTION_TYPE_PLAY_REWARD_VIDEO) {
                unregisterInstallCompletedBR();
                if (mVideoPresenter != null) {
                    mVideoPresenter.release();
                }
                // An empty play id means no registry lookup key was read, so there is nothing to
                // remove.
                if (!StringUtils.isEmpty(mPlayId)) {
                    ListenerRegistry.remove(mPlayId);
                }
            }
        } catch (Exception e) {
            LoganLogger.info(decode(627, 640, -30874), "", e);
        }
        super.onDestroy();
    }


    /**
     * Runs only for reward playback, passing the configuration change on to the presenter through
     * onScreenChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LoganLogger.debug(decode(525, 538, -14850), decode(538, 571, -14557) + config.toString());
        try {
            if (mActionType == ACTION_TYPE_PLAY_REWARD_VIDEO) {
                if (null != mVideoPresenter) {
                    mVideoPresenter.onScreenChanged();
                }
            }
        } catch (Exception e) {
            LoganLogger.info(decode(571, 584, -9124), "", e);
        }
    }

    /**
     * Gives callers a non-null listener, so forwarding code needs no null checks.
     */
    private AdEventListener getProxyIRewardVideoWidgetListener() {
        if (mProxyIRewardVideoWidgetListener != null) {
            return mProxyIRewardVideoWidgetListener;
        }
        return AdEventListener.DEFAULT;
    }


    /**
     * Releases the presenter and then finishes. Both are in one try block, so if release throws,
     * finish is skipped and the exception is only logged.
     */
    private void closeScreen() {
        try {
            if (mVideoPresenter != null) {
                mVideoPresenter.release();
            }
            finish();
        } catch (Exception e) {
            LoganLogger.info(decode(13, 26, -26789), "", e);
        }
    }

    /**
     * Formats the array only when it holds exactly four values, each preceded by its label. null
     * or any other length gives "". The result is used only in log messages.
     */
    private String getCoordinate(int[] coordinate) {
        String coordinateText = "";
        if (null != coordinate && 4 == coordinate.length) {
            coordinateText = decode(26, 32, 8784) + coordinate[0] + decode(32, 39, 8264) + coordinate[1] + decode(39, 44, 8829)
                    + coordinate[2] + decode(44, 49, 12382) + coordinate[3];
        }
        LoganLogger.debug(decode(49, 62, 15195), decode(62, 76, 8874) + coordinateText);
        return coordinateText;
    }

    /**
     * Registers for installs of the current download package. The flag is set only after register
     * returns, so a failed attempt leaves it false and a later touch tries again.
     */
    private void registerInstallCompletedBR() {
        try {
            LoganLogger.debug(decode(387, 400, -8271), decode(400, 442, -13558) + mHasRegisterBR);
            if(!mHasRegisterBR) {
                PkgInstallTracker.getInstance(getApplicationContext()).register(getDownloadPkgName(), mPkgInstallListener);
                mHasRegisterBR = true;
            }
        } catch (Exception e) {
            LoganLogger.info(decode(442, 455, -7512), "", e);
        }
    }

    /**
     * Unregisters using the package name recomputed from mAdItemData, which must match the one
     * used at registration. The flag is cleared so a repeat call does nothing.
     */
    private void unregisterInstallCompletedBR() {
        try {
            LoganLogger.debug(decode(455, 468, 30350), decode(468, 512, 17907) + mHasRegisterBR);
            if(mHasRegisterBR){
                PkgInstallTracker.getInstance(getApplicationContext()).unregister(getDownloadPkgName(), mPkgInstallListener);
                mHasRegisterBR = false;
            }
        } catch (Exception e) {
            LoganLogger.info(decode(512, 525, 22336), "", e);
        }
    }

    /** Decodes the XOR-masked characters STRINGS[start..end) with the given key. */
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, each being STRINGS[start + i] XOR key narrowed to a
        // 16-bit char. For example, decode(742, 755, k) reads 13 entries at indexes 742 to 754. An
        // end below start throws NegativeArraySizeException, and an end past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }
}
