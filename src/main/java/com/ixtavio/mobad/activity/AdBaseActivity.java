/*
 * Hosts one ad inside an activity that its launching intent configures, and routes events between
 * an ad controller, the download client and a per-session listener. onCreate (and onNewIntent)
 * read a state value and ad data from the intent, build a report model, a dispatcher and a
 * tracker, then create the controller once and load the position id into it. Page and playback
 * callbacks update closeType and go on to the listener that the task registry holds for the
 * session id; onClose hands over the final closeType and finishes. Download, market and open
 * requests go through the dispatcher or the download client, and download progress comes back
 * through adCallback as JSON passed to the controller as a script. Subclasses supply the request,
 * the report model and the dispatcher, and every log text and key is built by decode from XOR-ed
 * short tables.
 */
package com.ixtavio.mobad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.biz.web.js.bridge.JsInitConfig;
import com.ixtavio.cmn.device.AppInfo;
import com.ixtavio.cmn.file.CacheUtils;
import com.ixtavio.cmn.file.FileUtils;
import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;
import com.ixtavio.cmn.view.VisibilityFrameLayout;
import com.ixtavio.mobad.activity.core.ActivityConfig;
import com.ixtavio.mobad.activity.core.ActivityHelper;
import com.ixtavio.mobad.activity.core.callback.ActivityListener;
import com.ixtavio.mobad.activity.core.callback.AdActivityCallback;
import com.ixtavio.mobad.activity.core.request.ActivityRequest;
import com.ixtavio.mobad.banner.view.AdViewModel;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.report.AdTaskRegistry;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.cmn.service.download.DownloadStatusListener;
import com.ixtavio.mobad.cmn.service.core.dialog.AdDialog;
import com.ixtavio.mobad.cmn.service.core.dialog.AdDialogImpl;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.callback.AdEventCallback;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.track.ExposureHelper;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdBaseActivity extends Activity implements AdActivityCallback, ActivityListener, AdViewModel, AdEventCallback {

    /**
     * Source table for the static decode: each text is the half-open slice [start, end) XOR-ed
     * with a per-call key, and neighbouring calls use touching slices (96–106, then 106–126), so
     * inserting or removing entries shifts every later slice.
     */
    private static final short[] ENCODED = {7777, 7779, 7796, 7785, 7791, 7790, 7764, 7801, 7792, 7781, 6561, 6532, 6561, 6531,
            6548, 6537, 6550, 6537, 6548, 6553, 792, 785, 798, 788, 796, 789, 817, 787, 772, 793, 799, 798, 848, 768,
            796, 785, 777, 806, 793, 788, 789, 799, 6314, 6287, 6314, 6280, 6303, 6274, 6301, 6274, 6303, 6290, 2254,
            2247, 2248, 2242, 2250, 2243, 2279, 2245, 2258, 2255, 2249, 2248, 4925, 4888, 4925, 4895, 4872, 4885, 4874,
            4885, 4872, 4869, 7861, 7862, 7864, 7869, 7820, 7851, 7861, 7908, 6304, 6331, 6306, 6306, 1196, 1161, 1196,
            1166, 1177, 1156, 1179, 1156, 1177, 1172, 6116, 6081, 6116, 6086, 6097, 6092, 6099, 6092, 6097, 6108, 5700,
            5711, 5719, 5710, 5708, 5711, 5697, 5700, 5729, 5712, 5707, 5632, 5712, 5707, 5703, 5742, 5697, 5709, 5701,
            5661, 9656, 9700, 9723, 9703, 9693, 9712, 9641, 8526, 8449, 8458, 8451, 8460, 8460, 8455, 8462, 8498, 8457,
            8453, 8543, 3890, 3881, 3888, 3888, 8600, 8640, 8646, 8661, 8663, 8671, 8695, 8667, 8666, 8640, 8657, 8666,
            8640, 8585, 4675, 4696, 4673, 4673, 3894, 3950, 3944, 3963, 3961, 3953, 3912, 3967, 3964, 3967, 3944, 3967,
            3956, 3961, 3967, 3879, 7974, 7997, 7972, 7972, 1546, 1583, 1546, 1576, 1599, 1570, 1597, 1570, 1599, 1586,
            8474, 8465, 8457, 8464, 8466, 8465, 8479, 8474, 8511, 8462, 8469, 8542, 8462, 8469, 8473, 8496, 8479, 8467,
            8475, 3553, 3580, 3553, 3509, 3507, 3508, 3492, 6626, 6599, 6626, 6592, 6615, 6602, 6613, 6602, 6615, 6618,
            8734, 8725, 8717, 8724, 8726, 8725, 8731, 8734, 8763, 8714, 8721, 8794, 8714, 8721, 8733, 8756, 8731, 8727,
            8735, 8775, 4377, 4356, 4377, 4447, 4440, 4437, 4426, 4444, 9051, 9086, 9051, 9081, 9070, 9075, 9068, 9075,
            9070, 9059, 9465, 9436, 9465, 9435, 9420, 9425, 9422, 9425, 9420, 9409, 5881, 5859, 5853, 5881, 5876, 5876,
            5884, 5877, 5844, 5887, 5863, 5886, 5884, 5887, 5873, 5876, 5877, 5858, 5808, 5858, 5877, 5859, 5861, 5884,
            5860, 5802, 3483, 3480, 3478, 3475, 3490, 3461, 3483, 8151, 8146, 8191, 8130, 8147, 8155, 8178, 8151, 8130,
            8151, 6974, 6945, 6973, 6919, 6954, 4811, 4818, 4850, 4808, 4806, 4815, 1735, 1730, 1776, 1735, 1738, 1743,
            1730, 3881, 3876, 3883, 3873, 3884, 3883, 3874, 3861, 3876, 3874, 3872, 3852, 3873, 935, 898, 935, 901, 914,
            911, 912, 911, 914, 927, 3495, 3462, 3493, 3499, 3502, 3487, 3512, 3494, 3575, 8862, 8837, 8860, 8860, 8535,
            8470, 8491, 8468, 8456, 8498, 8479, 8518, 9892, 9919, 9894, 9894, 1654, 1591, 1552, 1577, 1545, 1587, 1597,
            1588, 1639, 2283, 2288, 2281, 2281, 6671, 6734, 6757, 6732, 6737, 6720, 6726, 6761, 6736, 6762, 6733, 6730,
            6743, 6686, 6170, 6235, 6263, 6226, 6271, 6210, 6227, 6235, 6258, 6231, 6210, 6231, 6155, 1086, 1061, 1084,
            1084, 896, 961, 1005, 968, 1018, 973, 960, 965, 968, 913, 1896, 1833, 1800, 1829, 1834, 1824, 1837, 1834,
            1827, 1812, 1829, 1827, 1825, 1805, 1824, 1913, 8575, 8548, 8573, 8573, 2729, 2792, 2773, 2807, 2794, 2813,
            2812, 2764, 2770, 2784, 2791, 2756, 2790, 2801, 2796, 2794, 2795, 2761, 2796, 2806, 2801, 2784, 2795, 2784,
            2807, 2744, 9304, 9283, 9306, 9306, 4380, 4354, 4365, 4354, 19763, 16429, 23642, -31426, 4663, 4617, 4685,
            4646, 4617, 25039, 19171, -4756, 4714, 29775, 17990, 27783, 27789, 23659, -25315, -4737, 16945, 31855,
            23994, -25396, 5862, 5859, 5848, 5866, 5864, 5861, 2315, 2319, 2334, 2311, 2306, 826, 799, 826, 792, 783,
            786, 781, 786, 783, 770, 8184, 8191, 8184, 8165, 8134, 8180, 8179, 8135, 8184, 8180, 8166, 576, 613, 576,
            610, 629, 616, 631, 616, 629, 632, 1743, 1748, 1747, 1739, 1771, 1753, 1758, 1770, 1749, 1753, 1739, 144,
            152, 161, 134, 152, 2650, 2642, 2670, 2645, 2649, 2672, 2655, 2643, 2651, 9945, 9937, 9966, 9929, 9948,
            9929, 9928, 9934, 2204, 2196, 2237, 2186, 2186, 2199, 2186, 2235, 2199, 2204, 2205, 6948, 6956, 6928, 6962,
            6959, 6947, 6949, 6963, 6963, 942, 907, 942, 908, 923, 902, 921, 902, 923, 918, 1731, 1736, 1759, 1736,
            1754, 1738, 1755, 1728, 1753, 1757, 1683, 1734, 1735, 1768, 1738, 1757, 1728, 1734, 1735, 1773, 1734, 1758,
            1735, 1733, 1734, 1736, 1741, 1740, 1755, 1665, 5379, 3355, 3390, 3355, 3385, 3374, 3379, 3372, 3379, 3374,
            3363, 4314, 4315, 4323, 4316, 4305, 4304, 4314, 4342, 4313, 4316, 4310, 4318, 3251, 3222, 3251, 3217, 3206,
            3227, 3204, 3227, 3206, 3211, 5647, 5674, 5647, 5677, 5690, 5671, 5688, 5671, 5690, 5687, 3882, 3879, 3891,
            3880, 3877, 3886, 3855, 3880, 3893, 3890, 3879, 3880, 3890, 3942, 3887, 3880, 3893, 3890, 3879, 3880, 3890,
            3859, 3892, 3882, 3963, 1213, 1190, 1215, 1215, 5053, 5016, 5053, 5023, 5000, 5013, 5002, 5013, 5000, 4997,
            723, 719, 718, 725, 707, 760, 708, 727, 707, 5093, 5056, 5093, 5063, 5072, 5069, 5074, 5069, 5072, 5085,
            3372, 3337, 3372, 3342, 3353, 3332, 3355, 3332, 3353, 3348, 6571, 6569, 6590, 6563, 6565, 6564, 6542, 6565,
            6589, 6564, 6566, 6565, 6571, 6574, 6634, 6586, 6561, 6573, 6532, 6571, 6567, 6575, 6634, 6640, 4643, 4718,
            4716, 4731, 4710, 4704, 4705, 4699, 4726, 4735, 4714, 4661, 4554, 4499, 4500, 4490, 4572, 4729, 4721, 4686,
            4713, 4732, 4713, 4712, 4718, 1967, 1959, 1947, 1977, 1956, 1960, 1966, 1976, 1976, 2180, 2209, 2180, 2214,
            2225, 2220, 2227, 2220, 2225, 2236, 7030, 6995, 7030, 6996, 6979, 7006, 6977, 7006, 6979, 6990, 7140, 7142,
            7159, 7111, 7148, 7156, 7149, 7151, 7148, 7138, 7143, 7142, 7153, 7120, 7159, 7138, 7159, 7158, 7152, 7075,
            7097, 8737, 8708, 8737, 8707, 8724, 8713, 8726, 8713, 8724, 8729, 301, 300, 276, 299, 294, 295, 301, 274,
            302, 291, 315, 263, 304, 304, 301, 304, 354, 289, 301, 294, 295, 376, 354, 7148, 7077, 7090, 7090, 7053,
            7091, 7079, 7162, 7136, 3500, 3465, 3500, 3470, 3481, 3460, 3483, 3460, 3481, 3476, 9858, 9859, 9914, 9864,
            9871, 9915, 9860, 9864, 9882, 9902, 9857, 9858, 9886, 9864, 166, 131, 166, 132, 147, 142, 145, 142, 147,
            158, 4842, 4843, 4819, 4844, 4833, 4832, 4842, 4821, 4841, 4836, 4860, 4821, 4836, 4848, 4854, 4832, 1586,
            1559, 1586, 1552, 1543, 1562, 1541, 1562, 1543, 1546, 7747, 7758, 7770, 7745, 7756, 7751, 7778, 7758, 7773,
            7748, 7754, 7771, 7787, 7754, 7754, 7775, 7747, 7750, 7745, 7748, 7787, 7779, 7790, 7775, 7748, 7695, 7775,
            7748, 7752, 7777, 7758, 7746, 7754, 4852, 4841, 4852, 4768, 4774, 4769, 4785, 3853, 3880, 3853, 3887, 3896,
            3877, 3898, 3877, 3896, 3893, 1430, 1431, 1454, 1436, 1435, 1455, 1424, 1436, 1422, 1450, 1425, 1430, 1422,
            5675, 5646, 5675, 5641, 5662, 5635, 5660, 5635, 5662, 5651, 817, 816, 776, 823, 826, 827, 817, 782, 818,
            831, 807, 780, 827, 813, 811, 819, 827, 697, 668, 697, 667, 652, 657, 654, 657, 652, 641, 4657, 4656, 4616,
            4663, 4666, 4667, 4657, 4622, 4658, 4671, 4647, 4622, 4652, 4657, 4665, 4652, 4667, 4653, 4653, 4734, 4669,
            4651, 4652, 4652, 4667, 4656, 4650, 4622, 4657, 4653, 4663, 4650, 4663, 4657, 4656, 4708, 1259, 1230, 1259,
            1225, 1246, 1219, 1244, 1219, 1246, 1235, 1895, 1858, 1895, 1861, 1874, 1871, 1872, 1871, 1874, 1887, 6215,
            6214, 6270, 6209, 6220, 6221, 6215, 6264, 6212, 6217, 6225, 6267, 6236, 6217, 6234, 6236, 6453, 6416, 6453,
            6423, 6400, 6429, 6402, 6429, 6400, 6413, 1452, 1453, 1429, 1450, 1447, 1446, 1452, 1427, 1455, 1442, 1466,
            1408, 1452, 1454, 1459, 1455, 1446, 1463, 1446, 4965, 4928, 4965, 4935, 4944, 4941, 4946, 4941, 4944, 4957,
            3454, 3425, 3436, 3437, 3431, 3421, 3451, 3437, 3450, 3416, 3428, 3433, 3441, 3416, 3433, 3453, 3451, 3437,
            3368, -11792, -11819, -11792, -11822, -11835, -11816, -11833, -11816, -11835, -11832, -7216, -7215, -7172,
            -7216, -7215, -7207, -7210, -7208, -7222, -7219, -7202, -7221, -7210, -7216, -7215, -7172, -7209, -7202,
            -7215, -7208, -7206, -7205, -7265, -7215, -7206, -7224, -7172, -7216, -7215, -7207, -7210, -7208, -7294,
            -7901, -7930, -7901, -7935, -7914, -7925, -7916, -7925, -7914, -7909, 32216, 32253, 32216, 32250, 32237,
            32240, 32239, 32240, 32237, 32224, 25761, 25760, 25741, 25788, 25771, 25775, 25786, 25771, -17852, -17823,
            -17852, -17818, -17807, -17812, -17805, -17812, -17807, -17796, -22491, -22492, -22514, -22481, -22471,
            -22466, -22472, -22491, -22477, -16738, -16709, -16738, -16708, -16725, -16714, -16727, -16714, -16725,
            -16730, -19056, -19041, -19044, -19072, -19050, -19036, -19050, -19055, -19036, -19046, -19049, -19052,
            -19050, -19065, -6262, -6225, -6262, -6232, -6209, -6238, -6211, -6238, -6209, -6222, -11997, -11998,
            -12025, -11991, -11979, -12024, -11997, -11973, -11998, 16561, 16532, 16561, 16531, 16516, 16537, 16518,
            16537, 16516, 16521, 20262, 20263, 20231, 20268, 20286, 20224, 20263, 20285, 20268, 20263, 20285, 17813,
            17815, 17792, 17821, 17819, 17818, 17824, 17805, 17796, 17809, 18586, 18623, 18586, 18616, 18607, 18610,
            18605, 18610, 18607, 18594, 22966, 22945, 22925, 22954, 22957, 22960, 22931, 22945, 22950, 22930, 22957,
            22945, 22963, -4073, -4046, -4073, -4043, -4062, -4033, -4064, -4033, -4062, -4049, -9801, -9802, -9848,
            -9799, -9811, -9813, -9795, -25103, -25132, -25103, -25133, -25148, -25127, -25146, -25127, -25148, -25143,
            -17974, -17973, -17930, -17967, -17980, -17961, -17967, -22691, -22664, -22691, -22657, -22680, -22667,
            -22678, -22667, -22680, -22683, -30397, -30398, -30337, -30376, -30397, -30372};

    /**
     * State read from the launching intent; it picks how the activity initialises, handles keys
     * and tears down.
     */
    private static final int STATE_ACTIVITY = 1;

    /**
     * Full-screen state adds the visibility listener when a local file exists, relayouts on
     * configuration changes and detaches the controller before destroying it.
     */
    private static final int STATE_FULLSCREEN = 2;

    /**
     * Built once in initController; stays null if that setup throws, which is why most callers
     * check it first.
     */
    private AdController adController;

    /**
     * Found in AdTaskRegistry by session id, so it may be null; every forward to it is guarded.
     */
    private ActivityListener listener;

    /**
     * Made by the subclass in initFromIntent; it carries out download, market and open requests.
     */
    private AdDispatcher adLoader;

    /**
     * Tracker built over the subclass report model; onClick hands clicks to it for one source
     * type.
     */
    private ExposureHelper adProcessor;

    /**
     * Stays -1 until the intent is read; any value other than 1 or 2 makes initFromIntent and
     * onNewIntent finish the activity.
     */
    private int state = -1;

    /**
     * Copied from the first material in parseIntent; here it only appears in the log.
     */
    private boolean soundEnabled = true;

    /**
     * Parcelable ad read from the intent; resolveLocalPath, onMarketRequest and openApp read it
     * without a null check.
     */
    private AdItemData adItemData;

    /**
     * First entry of the ad's material list, or null when the list is missing or empty.
     */
    private MaterialData materialData;

    private boolean fromCache = false;

    private String sessionId = "";

    private boolean initialized = false;

    /**
     * Cache for resolveLocalPath: empty means not resolved yet, and once set it is returned
     * without looking again.
     */
    private String localFilePath = "";

    private String posId;

    private String pkgName;

    private String extraData;

    /**
     * Installed by initFromIntent only in full-screen state with a resolvable local file; showing
     * the view restarts the video from that file and hiding it stops the controller.
     */
    private VisibilityFrameLayout.VisibilityListener downloadCallback = new VisibilityFrameLayout.VisibilityListener() {
        // Table private to this listener, read by its own decode with the same XOR scheme.
        private final short[] encoded = {9767, 9730, 9767, 9733, 9746, 9743, 9744, 9743, 9746, 9759, 9567, 9566, 9575,
                9561, 9566, 9556, 9567, 9543, 9574, 9561, 9539, 9561, 9554, 9561, 9564, 9561, 9540, 9545, 9587, 9560,
                9553, 9566, 9559, 9557, 9556, 9488, 9560, 9553, 9539, 9575, 9561, 9566, 9556, 9567, 9543, 9590, 9567,
                9555, 9541, 9539, 9482, 4203, 4138, 4100, 4146, 4149, 4149, 4130, 4137, 4147, 4116, 4147, 4134, 4147,
                4130, 4221};

        @Override
        public final void onVisibilityChanged2(boolean visible) {
            LoganLogger.debug(decode(0, 10, 9830),
                    new StringBuilder(decode(10, 51, 9520)).append(visible).append(decode(51, 66, 4167)).append(closeType)
                    .toString());
            // resolveLocalPath returns the path cached when this listener was installed, so
            // resuming does not look the file up again.
            if (visible) {
                // not resumed once the reward state was reached
                if (4 != closeType) {
                    adController.showVideo(adItemData, resolveLocalPath());
                }
            } else {
                // The controller can be missing here when its setup failed, so stop is guarded.
                if (null != adController) {
                    adController.stop();
                }
            }
        }

        // Same XOR scheme as the outer decode, over this listener's own table.
        private String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * The returned request is stored in the controller's init parameters under one key; the config
     * passed in carries the token taken from the intent.
     */
    protected abstract ActivityRequest buildRequest(JsInitConfig initConfig);

    /**
     * Called on each initFromIntent, so every new intent gets a fresh report model and tracker.
     */
    protected abstract AdReportModel createReportModel();

    /**
     * Also called on each initFromIntent; the result replaces adLoader.
     */
    protected abstract AdDispatcher createDispatcher();

    /**
     * All intent processing, including building the controller and its window setup, runs from
     * here during creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoganLogger.debug(decode(1252, 1262, 32153), decode(1262, 1270, 25806));
        initFromIntent(getIntent());
    }

    /**
     * Starts an app download through the dispatcher and, only when the dispatcher accepts it,
     * registers install tracking keyed by the report URL; an empty URL returns before any logging.
     */
    private void downloadApp(String reportUrl, String pkg, String extraData, String deepLinkUrl, String appName) {
        if (StringUtils.isEmpty(reportUrl)) {
            return;
        }
        LoganLogger.debug(decode(96, 106, 6053), decode(106, 126, 5664) + reportUrl + decode(126, 133, 9620) + pkg
                + decode(133, 145, 8546) + (extraData != null ? extraData : decode(145, 149, 3932))
                + decode(149, 163, 8628) + (deepLinkUrl != null ? deepLinkUrl : decode(163, 167, 4653))
                + decode(167, 183, 3866) + (appName != null ? appName : decode(183, 187, 8008)));
        // An empty icon URL is passed when no material was parsed.
        String iconUrl = materialData != null ? materialData.getIconUrl() : "";
        boolean b = adLoader.dispatchDownload(getApplicationContext(), reportUrl, pkg, extraData, iconUrl, deepLinkUrl, appName);
        if (b) {
            // 注册监听
            registerInstall(reportUrl);
            LoganLogger.debug(decode(187, 197, 1611), decode(197, 216, 8574) + reportUrl + decode(216, 223, 3521));
        } else {
            LoganLogger.debug(decode(223, 233, 6563), decode(233, 253, 8826) + reportUrl + decode(253, 261, 4409));
        }
    }

    /**
     * Builds the controller at most once per activity instance, because initialized is never
     * reset; if anything throws, initialized stays false and adController stays null, and showAd
     * then only logs.
     */
    private void initController() {
        if (initialized == false) {
            try {
                // requestWindowFeature must come before content is added to the window, so it runs
                // first, while onCreate is still in progress.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                ActivityHelper.setupWindow(this);
                Map<String, Object> initParams = null;
                JsInitConfig jsInitConfig = new JsInitConfig.Builder()
                        .setValue(decode(522, 528, 5767))
                        .enable()
                        .setToken(extraData)
                        .build();

                // The parameter map holds just the request built by the subclass.
                initParams = new HashMap<String, Object>();
                ActivityRequest webRequest = buildRequest(jsInitConfig);
                initParams.put(decode(528, 533, 2406), webRequest);
                ActivityConfig config = new ActivityConfig.Builder()
                        .setContext(this)
                        .setParams(initParams)
                        .setState(state)
                        .build();
                // The activity is passed both as the context in the config and as the callback
                // target for controller events.
                adController = new AdController(this, config, this);
                // Set only after construction succeeds, so a failed attempt leaves the guard open.
                initialized = true;
            } catch (Exception e) {
                LoganLogger.info(decode(533, 543, 891), decode(543, 554, 8081), e);
            }
        }
    }

    /**
     * Hands a script string to the controller's loadUrl; a null or empty script or a missing
     * controller does nothing, and errors are logged rather than thrown.
     */
    private void notifyJs(String script) {
        try {
            LoganLogger.debug(decode(64, 74, 4988),
                    decode(74, 82, 7897) + (script != null ? script : decode(82, 86, 6350)));
            if (!StringUtils.isEmpty(script) && null != adController) {
                adController.loadUrl(script);
            }
        } catch (Exception e) {
            LoganLogger.info(decode(86, 96, 1261), "", e);
        }
    }

    @Override
    public final void onDownloadRequest(String reportUrl, String extra, String deepLinkUrl, String appName) {
        downloadApp(reportUrl, pkgName, extra, deepLinkUrl, appName);
    }

    /**
     * Returns "" when either name is empty or the JSON cannot be built; otherwise it returns a
     * two-field JSON object from the client's status pair, for example {102, 40} becomes an object
     * holding 102 and 40.
     */
    @Override
    public final String queryDownloadStatus(String packageName, String appName) {
        String res = "";
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appName)) {
            int[] status = AdDownloadClient.getInstance(this).getStatus(packageName, appName);
            // Only when the first status value is 102 is adCallback attached for the package, so
            // later progress for it reaches reportEvent.
            if (status[0] == 102) {
                AdDownloadClient.getInstance(this).addListener(packageName, adCallback);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(decode(809, 817, 4637), status[0]);
                jsonObject.put(decode(817, 826, 1995), status[1]);
                res = jsonObject.toString();
            } catch (JSONException e) {
                LoganLogger.info(decode(826, 836, 2245), "", e);
            }
        }
        LoganLogger.debug(decode(836, 846, 6967), decode(846, 867, 7043) + res);
        return res;
    }

    @Override
    public final void onMarketRequest(String data, final String callback) {
        try {
            LoganLogger.debug(decode(690, 700, 5710),
                    decode(700, 725, 3910) + (data != null ? data : decode(725, 729, 1235)));
            if (!StringUtils.isEmpty(data) && !StringUtils.isEmpty(adItemData.getAdId())
                    && !StringUtils.isEmpty(adItemData.getPosId())) {
                // On success the market listener only logs; on failure it sends the callback
                // script to the page.
                AdDispatcher.MarketListener marketListener = new AdDispatcher.MarketListener() {
                    private final short[] encoded = {6413, 6440, 6413, 6447, 6456, 6437, 6458, 6437, 6456, 6453, 648,
                            645, 657, 650, 647, 652, 685, 650, 663, 656, 645, 650, 656, 708, 651, 660, 641, 650, 708,
                            653, 650, 663, 656, 645, 650, 656, 708, 663, 657, 647, 647, 641, 663, 663, 714};

                    @Override
                    public final void onSuccess() {
                        LoganLogger.debug(decode(0, 10, 6476), decode(10, 45, 740));
                    }

                    @Override
                    public final void onFail(int code, String message) {
                        // runOnUiThread runs at once when already on the UI thread and posts
                        // otherwise, so the script always reaches the controller on the UI thread.
                        runOnUiThread(new Runnable() {
                            private final short[] encoded = {-18597, -18562, -18597, -18567, -18578, -18573, -18580,
                                    -18573, -18578, -18589, -24789, -24794, -24782, -24791, -24796, -24785, -24818,
                                    -24791, -24780, -24781, -24794, -24791, -24781, -24729, -24792, -24777, -24798,
                                    -24791, -24729, -24786, -24791, -24780, -24781, -24794, -24791, -24781, -24729,
                                    -24799, -24794, -24786, -24789, -24727, -24792, -24777, -24798, -24791, -24729,
                                    -24784, -24798, -24795};

                            @Override
                            public final void run() {
                                notifyJs(callback);
                                LoganLogger.debug(decode(0, 10, -18662), decode(10, 50, -24761));
                            }

                            private String decode(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int index = 0; index < end - start; index++) {
                                    chars[index] = (char) (encoded[start + index] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                    }

                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encoded[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                };
                adLoader.dispatchMarket(getApplicationContext(), adItemData.getAdId(), adItemData.getPosId(), data,
                        marketListener, materialData.getIconUrl());
                // Returning here stops the fallback below from also sending the callback after a
                // dispatch.
                return;
            }
            // Fallback when a required value is empty: the page gets its callback script without
            // any dispatch.
            runOnUiThread(new Runnable() {
                private final short[] encoded = {-25464, -25427, -25464, -25430, -25411, -25440, -25409, -25440,
                        -25411, -25424, -19663, -19652, -19672, -19661, -19650, -19659, -19692, -19661, -19666,
                        -19671, -19652, -19661, -19671, -19587, -19662, -19667, -19656, -19661, -19587, -19660,
                        -19661, -19666, -19671, -19652, -19661, -19671, -19587, -19653, -19652, -19660, -19663,
                        -19597, -19662, -19667, -19656, -19661, -19587, -19670, -19656, -19649};

                @Override
                public final void run() {
                    notifyJs(callback);
                    LoganLogger.debug(decode(0, 10, -25399), decode(10, 50, -19619));
                }

                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        } catch (Exception e) {
            LoganLogger.info(decode(729, 739, 5116), "", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoganLogger.debug(decode(1403, 1413, -25168), decode(1413, 1420, -18011));
    }

    /**
     * Fields that are missing from the intent are overwritten with null or the defaults, so an
     * onNewIntent call does not keep the previous ad's values.
     */
    private void parseIntent(Intent intent) {
        if (null != intent) {
            posId = intent.getStringExtra(decode(307, 314, 3575));
            adItemData = intent.getParcelableExtra(decode(314, 324, 8118));
            // Only the first material is used; a missing or empty list leaves materialData
            // untouched.
            if (null != adItemData && null != adItemData.getMaterialDataList() && adItemData.getMaterialDataList().size() > 0) {
                materialData = adItemData.getMaterialDataList().get(0);
                if (null != materialData) {
                    soundEnabled = materialData.isSoundEnabled();
                    // Only interactive material registers download state, using the blocker's app
                    // and position ids and the device id.
                    if (isInteractiveMaterial(materialData)) {
                        AdDownloadClient.getInstance(this).registerDownloadState(AdBlocker.getInstance().getAppId(),
                                AdBlocker.getInstance().getPosId(), AppInfo.getDeviceId());
                    }
                }
            }
            pkgName = intent.getStringExtra(decode(324, 329, 6990));
            extraData = intent.getStringExtra(decode(329, 335, 4769));
            fromCache = intent.getBooleanExtra(decode(335, 342, 1702), false);
            sessionId = intent.getStringExtra(decode(342, 355, 3909));
            // With an empty session id the listener is not looked up and keeps whatever value it
            // had before.
            if (!StringUtils.isEmpty(sessionId)) {
                listener = AdTaskRegistry.find(sessionId);
            }
            LoganLogger.info(decode(355, 365, 998), decode(365, 374, 3530) + (posId != null ? posId : decode(374, 378, 8944))
                    + decode(378, 386, 8571) + (pkgName != null ? pkgName : decode(386, 390, 9930))
                    + decode(390, 399, 1626) + (extraData != null ? extraData : decode(399, 403, 2181))
                    + decode(403, 417, 6691) + soundEnabled
                    + decode(417, 430, 6198) + (adItemData != null ? adItemData.toString() : decode(430, 434, 1104))
                    + decode(434, 444, 940) + fromCache
                    + decode(444, 460, 1860) + (sessionId != null ? sessionId : decode(460, 464, 8465))
                    + decode(464, 490, 2693) + (listener != null ? listener : decode(490, 494, 9270)));
        }
    }

    /**
     * True when the interact type is 2 and the show type, extended show type or creative type is
     * 3; for example show 1, extended 0, creative 3 and interact 2 makes the outer test pass and
     * the inner test set true.
     */
    private boolean isInteractiveMaterial(MaterialData data) {
        boolean result = false;
        if (data != null) {
            try {
                // The fields are read from the materialData field; parseIntent passes that same
                // object as the argument.
                if ((3 != materialData.getShowType() || 2 != materialData.getInteractType())
                        && (3 != materialData.getExtendShowType() || 2 != materialData.getInteractType())) {
                    if (3 == materialData.getCreativeType() && 2 == materialData.getInteractType()) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            } catch (Exception e) {
                LoganLogger.info(decode(261, 271, 8986), "", e);
            }
        }
        LoganLogger.debug(decode(271, 281, 9400), decode(281, 307, 5776) + result);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoganLogger.debug(decode(1386, 1396, -4010), decode(1396, 1403, -9768));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoganLogger.debug(decode(1420, 1430, -22756), decode(1430, 1436, -30420));
    }

    /**
     * Teardown depends on the state: full-screen detaches before destroying, the activity state
     * only destroys, and other states skip the controller.
     */
    @Override
    protected void onDestroy() {
        LoganLogger.debug(decode(1270, 1280, -17915), decode(1280, 1289, -22454));
        switch (state) {
            case STATE_ACTIVITY: {
                LoganLogger.debug(decode(1289, 1299, -16673), decode(1299, 1313, -18957));
                if (null != adController) {
                    adController.destroy();
                }
            }
            break;
            case STATE_FULLSCREEN: {
                if (null != adController) {
                    adController.detach();
                    adController.destroy();
                }
            }
            break;
            default:
                break;
        }
        // Runs in every state, removing adCallback if queryDownloadStatus attached it.
        AdDownloadClient.getInstance(this).removeListener(adCallback);
        super.onDestroy();
    }

    /**
     * Rebuilds the report model, dispatcher and tracker, then branches on the intent's state; any
     * exception while handling it logs and finishes the activity.
     */
    private void initFromIntent(Intent intent) {
        AdReportModel reportModel = createReportModel();
        adLoader = createDispatcher();
        adProcessor = new TrackReporter(getApplicationContext(), reportModel);
        if (null != intent) {
            try {
                // A missing state extra gives -1, which reaches the default branch and finishes.
                state = intent.getIntExtra(decode(0, 10, 7680), -1);
                switch (state) {
                    case STATE_ACTIVITY:
                        parseIntent(intent);
                        loadAd();
                        break;
                    case STATE_FULLSCREEN:
                        parseIntent(intent);
                        loadAd();
                        // The visibility listener goes in only when a local file path resolves;
                        // that call also caches the path for later visibility changes.
                        if (!TextUtils.isEmpty(resolveLocalPath())) {
                            LoganLogger.debug(decode(10, 20, 6624), decode(20, 42, 880));
                            adController.setVisibilityListener(downloadCallback);
                        }
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (Exception e) {
                LoganLogger.info(decode(42, 52, 6379), decode(52, 64, 2214), e);
                finish();
            }
        }
    }

    /**
     * A missing or empty position id finishes the activity before any controller is built.
     */
    private void loadAd() {
        if (!StringUtils.isEmpty(posId)) {
            initController();
            showAd();
        } else {
            finish();
        }
    }

    /**
     * The position id is loaded through the controller's loadUrl; a missing controller only causes
     * a log entry.
     */
    private void showAd() {
        try {
            adController.loadUrl(posId);
        } catch (Exception e) {
            LoganLogger.info(decode(554, 564, 513), decode(564, 575, 1724), e);
        }
    }

    /**
     * Android delivers this only for changes the manifest declares; only full-screen state
     * relayouts the controller.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LoganLogger.debug(decode(1199, 1209, -11855), decode(1209, 1242, -7233) + newConfig.toString());
        try {
            if (state == STATE_FULLSCREEN) {
                adController.updateLayout();
            }
        } catch (Exception e) {
            LoganLogger.info(decode(1242, 1252, -7838), "", e);
        }
    }

    /**
     * setIntent keeps getIntent pointing at the new intent; a new ad is only loaded when a
     * controller already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoganLogger.debug(decode(1332, 1342, 16624), decode(1342, 1353, 20297));
        setIntent(intent);
        state = intent.getIntExtra(decode(1353, 1363, 17908), -1);
        switch (state) {
            case STATE_ACTIVITY:
            case STATE_FULLSCREEN: {
                LoganLogger.debug(decode(1363, 1373, 18651), decode(1373, 1386, 22980));
                if (null != adController) {
                    // The controller is destroyed and reset, then initFromIntent loads the new ad
                    // into it; initController does nothing here because initialized is still true.
                    release();
                    adController.reset();
                    initFromIntent(intent);
                }
            }
            break;
            default:
                finish();
                break;
        }
    }

    /**
     * Destroys the controller but keeps the reference, so it can be reset and reused by
     * onNewIntent; errors are logged only.
     */
    @Override
    public final void release() {
        if (null != adController) {
            try {
                adController.destroy();
            } catch (Exception e) {
                LoganLogger.debug(decode(1105, 1115, 1194), "", e);
            }
        }
    }

    /**
     * Marks closeType -1, so a later onClose reports that value, and forwards the error.
     */
    @Override
    public final void onAdFailed(int code, String message) {
        LoganLogger.debug(decode(867, 877, 8800), decode(877, 900, 322) + code + decode(900, 909, 7104) + message);
        closeType = -1;
        if (null != listener) {
            listener.onError(code, message);
        }
    }

    /**
     * Both values come from AdUtils static state, not from this activity's ad data.
     */
    @Override
    public final String getAdId() {
        return AdUtils.getAdId();
    }

    @Override
    public final int getAdType() {
        return AdUtils.getAdType();
    }

    /**
     * A shown ad sets closeType 1 unless a later callback overwrites it.
     */
    @Override
    public final void onShow(long timestamp) {
        LoganLogger.debug(decode(1032, 1042, 5738), decode(1042, 1059, 862));
        closeType = 1;
    }

    /**
     * These interface callbacks have no effect in this activity.
     */
    @Override
    public final void onPageOpen(long timestamp) {
        // do nothing
    }

    @Override
    public final void onState(int extra) {
        // do nothing
    }

    /**
     * With no install record in AdUtils the tracker gets only the key and ad; otherwise the record
     * is passed too; callers use the report URL, app name or package as the key.
     */
    private void registerInstall(String pkg) {
        if (AdUtils.getInstallRecord() == null) {
            PkgInstallTracker.getInstance(getApplicationContext()).register(pkg, adItemData);
        } else {
            PkgInstallTracker.getInstance(getApplicationContext()).register(pkg, AdUtils.getInstallRecord(), adItemData);
        }
    }

    /**
     * Passing null leaves the extra field out of the JSON entirely.
     */
    public final String reportEvent(int event, int flag, String source, String type) {
        return reportEvent(event, flag, source, type, null);
    }

    /**
     * Builds a JSON report with source, type, event, optional extra and flag, wraps it in a fixed
     * prefix and suffix as a script and sends that to the page on the UI thread; the bare JSON is
     * returned, or "" when building fails.
     */
    public final String reportEvent(int event, int flag, String source, String type, String extra) {
        String report = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(decode(575, 580, 244), source);
            jsonObject.put(decode(580, 589, 2622), type);
            jsonObject.put(decode(589, 597, 9917), event);
            if (null != extra) {
                jsonObject.put(decode(597, 608, 2296), extra);
            }
            jsonObject.put(decode(608, 617, 6976), flag);
            report = jsonObject.toString();
        } catch (Exception e) {
            LoganLogger.info(decode(617, 627, 1007), "", e);
        }
        // The wrapped script is made even when JSON building failed, in which case it contains an
        // empty report.
        final String key = decode(627, 657, 1705) + report + decode(657, 658, 5418);
        runOnUiThread(new Runnable() {
            private final short[] encoded = {-19826, -19797, -19826, -19796, -19781, -19802, -19783, -19802, -19781,
                    -19786, -20849, -20856, -20846, -20861, -20844, -20859, -20857, -20846, -20849, -20855, -20856,
                    -20794, -20854, -20855, -20857, -20862, -20794, -20845, -20844, -20854, -20772};

            @Override
            public void run() {
                notifyJs(key);
                LoganLogger.debug(decode(0, 10, -19761), decode(10, 31, -20762) + key);
            }

            private String decode(int start, int end, int code) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ code);
                }
                return new String(chars);
            }
        });
        return report;
    }

    /**
     * Needs both names; targets 1 and 3 go to the confirmation step, 2 pauses, 4 cancels, 5
     * installs, 6 opens the app, and other targets are ignored.
     */
    @Override
    public final void onAction(String packageName, String appName, String deepLinkUrl, String apiUrl, int target) {
        LoganLogger.debug(decode(758, 768, 3437), decode(768, 792, 6602) + appName + decode(792, 804, 4623) + target
                + decode(804, 809, 4582) + packageName);
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(appName)) {
            return;
        }
        switch (target) {
            case 1:
                showConfirmDialog(packageName, appName, deepLinkUrl, apiUrl);
                break;
            case 2:
                AdDownloadClient.getInstance(this).pauseDownload(packageName);
                break;
            case 3:
                showConfirmDialog(packageName, appName, deepLinkUrl, apiUrl);
                break;
            case 4:
                AdDownloadClient.getInstance(this).cancelDownload(packageName);
                break;
            case 5:
                AdDownloadClient.getInstance(this).installPackage(packageName);
                break;
            case 6:
                openApp(appName);
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog(final String packageName, final String appName, final String deepLinkUrl, final String apiUrl) {
        // Confirmation is needed only when AdUtils enables it and the current network name does
        // not match a fixed name, compared ignoring case.
        boolean needConfirmed = AdUtils.isDownloadConfirmEnabled() && !decode(494, 498, 4427).equalsIgnoreCase(NetworkUtils.getNetworkName(getApplicationContext()));
        if (!needConfirmed) {
            startAppDownload(packageName, appName, deepLinkUrl, apiUrl);
        } else {
            final AdDialog dialog = new AdDialogImpl(this);
            // Cancel only closes the dialog; confirm starts the download, records the confirmation
            // in AdUtils, then closes it.
            dialog.show(decode(498, 518, 4704), decode(518, 520, 4583), decode(520, 522, 5041), new DialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    dialog.destroy();
                }

                @Override
                public void onConfirm(View view, int[] ints) {
                    startAppDownload(packageName, appName, deepLinkUrl, apiUrl);
                    AdUtils.markConfirmed();
                    dialog.dismiss();
                    dialog.destroy();
                }
            });
        }
    }

    /**
     * Install tracking is registered under the app name before the download starts, and adCallback
     * receives its progress.
     */
    private void startAppDownload(String packageName, String appName, String deepLinkUrl, String apiUrl) {
        registerInstall(appName);
        AdDownloadClient.getInstance(this).requestDownloadDefault(packageName, appName, deepLinkUrl, apiUrl, adCallback);
    }

    /**
     * Returns false for an empty name; the install record hears of an open only when the dispatch
     * succeeds, the ad's open type is 3 and a record exists.
     */
    private boolean openApp(String appName) {
        if (!StringUtils.isEmpty(appName)) {
            boolean res = adLoader.dispatchOpen(getApplicationContext(), appName);
            if (res && adItemData.getOpenType() == 3 && AdUtils.getInstallRecord() != null) {
                AdUtils.getInstallRecord().onInstalled(adItemData, appName);
            }
            return res;
        }
        return false;
    }

    /**
     * Turns each download client callback into reportEvent; group completion uses fixed event 200,
     * progress also sends the flag as the extra string (flag 35 gives extra "35"), and error
     * messages are dropped.
     */
    private DownloadStatusListener adCallback = new DownloadStatusListener() {

        @Override
        public final void onGroupFinished(int flag, String source, String type) {
            reportEvent(200, flag, source, type);
        }

        @Override
        public final void onProgress(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type, String.valueOf(flag));
        }

        @Override
        public final void onError(int event, int flag, String source, String type, String message) {
            reportEvent(event, flag, source, type);
        }

        @Override
        public final void onPause(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type);
        }

        @Override
        public final void onCancel(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type);
        }

        @Override
        public final void onSuccess(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type);
        }

        @Override
        public final void onInstalled(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type);
        }

        @Override
        public final void onStart(int event, int flag, String source, String type) {
            reportEvent(event, flag, source, type);
        }
    };

    /**
     * Storage type 1 resolves a file path from URL and MD5, type 2 a cache path from URL, and
     * other types leave the path empty; while it stays empty, each call looks again.
     */
    private String resolveLocalPath() {
        if (!TextUtils.isEmpty(localFilePath)) {
            return localFilePath;
        }
        MaterialFileData fileData;
        switch (adItemData.getStorageType()) {
            case 1:
                fileData = AdUtils.getMaterialFile(getApplicationContext(), adItemData);
                if (null != fileData) {
                    String path = FileUtils.getFilePath(getApplicationContext(), fileData.getUrl(), fileData.getMd5());
                    localFilePath = path;
                }
                break;
            case 2:
                fileData = AdUtils.getMaterialFile(adItemData);
                if (null != fileData) {
                    String path = CacheUtils.getCachePath(getApplicationContext(), fileData.getUrl());
                    localFilePath = path;
                }
                break;
            default:
                break;
        }
        return localFilePath;
    }

    /**
     * Page start sets closeType 1 and forwards to the listener.
     */
    @Override
    public final void onAdPageStart() {
        LoganLogger.debug(decode(1115, 1125, 1830), decode(1125, 1141, 6184));
        closeType = 1;
        if (null != listener) {
            listener.onPageStart();
        }
    }

    /**
     * Page open sets closeType 2 and passes the timestamp on.
     */
    @Override
    public final void onAdPageOpen(long timestamp) {
        LoganLogger.debug(decode(933, 943, 231), decode(943, 959, 4741));
        closeType = 2;
        if (null != listener) {
            listener.onPageOpen(timestamp);
        }
    }

    /**
     * Reports go through the click path with no loading URL and no package.
     */
    @Override
    public final void onReport(String url) {
        try {
            onClick(url, null, null);
        } catch (Exception e) {
            LoganLogger.debug(decode(680, 690, 3314), "", e);
        }
    }


    /**
     * Ads whose source type matches a fixed name, ignoring case, are handled by the tracker;
     * others start a download using the stored package, the material's extra info, loadingUrl as
     * deep link and pkg as app name; a null ad does nothing.
     */
    @Override
    public final void onClick(String url, String loadingUrl, String pkg) {
        try {
            if (null != adItemData) {
                if (decode(739, 748, 679).equalsIgnoreCase(adItemData.getSourceType())) {
                    adProcessor.handleClick(url, this, loadingUrl, pkg);
                    return;
                }
                downloadApp(url, pkgName, materialData.getExtraInfo(), loadingUrl, pkg);
            }
        } catch (Exception e) {
            LoganLogger.debug(decode(748, 758, 5028), "", e);
        }
    }

    @Override
    public final void onOpenUrl(String url, String pkg) {
        // Install tracking is registered only when the controller reports that it opened the URL.
        if (null != adController && !StringUtils.isEmpty(url) && adController.openUrl(url)) {
            registerInstall(pkg);
            LoganLogger.debug(decode(959, 969, 1651), decode(969, 1002, 7727) + pkg + decode(1002, 1009, 4820));
        }
    }

    /**
     * Only logs; the report callback is never called.
     */
    @Override
    public final void onViewReport(View view, ReportCallback reportCallback) {
        LoganLogger.debug(decode(658, 668, 3418), decode(668, 680, 4277));
    }

    /**
     * The URL is passed as the app name that openApp dispatches.
     */
    @Override
    public final boolean onOpen(String url) {
        return openApp(url);
    }

    @Override
    public final void onTimeout(long value) {
        // do nothing
    }

    @Override
    public final void onPageStart() {
        // do nothing
    }

    @Override
    public final void onError(int code, String msg) {
        // do nothing
    }

    @Override
    public final void onComplete() {
        // do nothing
    }

    /**
     * Completion sets closeType 3 before forwarding.
     */
    @Override
    public final void onAdComplete() {
        LoganLogger.debug(decode(1141, 1151, 6516), decode(1151, 1170, 1475));
        closeType = 3;
        if (null != listener) {
            listener.onComplete();
        }
    }

    /**
     * Play is forwarded without changing closeType.
     */
    @Override
    public final void onPlay() {
        LoganLogger.debug(decode(1009, 1019, 3916), decode(1019, 1032, 1529));
        if (null != listener) {
            listener.onPlay();
        }
    }

    /**
     * Reward sets closeType 4, which also stops downloadCallback from restarting the video.
     */
    @Override
    public final void onReward() {
        LoganLogger.debug(decode(1170, 1180, 4900), decode(1180, 1199, 3336));
        closeType = 4;
    }

    /**
     * Forwards the slot id as the timeout value.
     */
    @Override
    public final void onAdTimeout(long slotId) {
        LoganLogger.debug(decode(1059, 1069, 760), decode(1069, 1105, 4702) + slotId);
        if (null != listener) {
            listener.onTimeout(slotId);
        }
    }

    /**
     * Stops playback, gives the listener close and then the final closeType, drops the session
     * from the registry and finishes; for example show then reward reports 4, and a failure
     * reports -1.
     */
    @Override
    public final void onClose() {
        LoganLogger.debug(decode(909, 919, 3565), decode(919, 933, 9965));
        if (null != adController) {
            adController.stop();
        }
        if (null != listener) {
            listener.onClose();
            listener.onState(closeType);
        }
        if (!StringUtils.isEmpty(sessionId)) {
            AdTaskRegistry.remove(sessionId);
        }
        finish();
    }

    /**
     * Starts at 0, so closing before any callback reports 0; each callback overwrites it with the
     * latest value.
     */
    private int closeType = 0;

    /**
     * In both known states a present controller consumes the key result; otherwise the default
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LoganLogger.debug(decode(1313, 1323, -6197), decode(1323, 1332, -11956));
        switch (state) {
            case STATE_FULLSCREEN:
            case STATE_ACTIVITY: {
                if (adController != null) {
                    return adController.onKeyDown(keyCode, event);
                }
            }
            break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * XORs each short in ENCODED[start..end) with the key and keeps it as a char, so decode(10,
     * 20, k) gives a 10-character string; for negative entries or keys the sign-extended bits
     * above 16 are dropped by the char cast.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
