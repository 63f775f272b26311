/*
 * Exposes device, app, package and location data and a set of navigation actions to JavaScript in
 * a WebView through @JavascriptInterface methods, all gated by a one-time unlock. A page must
 * first call init with the key the JsBridgeCallback supplies; until then every method except init
 * and getApiVer returns an empty string, 0 or false, or does nothing. Data getters read from
 * system helper classes or from the callback, and several pack their results into JSON strings;
 * action methods forward to the callback or post UI work to the main thread through mainHandler.
 * Log tags, log messages and JSON keys are built at run time by XOR-decoding slices of a shared
 * short table.
 */
package com.ixtavio.cmn.biz.webview.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.dvcinfo.LocaleInfo;
import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyHelper;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.biz.ext.DeviceIdStore;
import com.ixtavio.cmn.biz.webview.callback.JsBridgeCallback;
import com.ixtavio.cmn.biz.webview.intent.WebIntentHelper;
import com.ixtavio.cmn.third.id.IdFacade;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public final class WebViewJsBridge
{
    /**
     * Single table of encoded characters shared by every call to the static decode. Each call site
     * names a half-open slice [start, end) and the XOR key for that slice, so inserting or
     * removing any value shifts the text that every later slice decodes to, and every call site
     * reading past that point would have to change with it.
     */
    private static short[] encodedStrings = { -2962, -2953, -2975, -2998, -3005, -2995, -2998, -3007, -916, -907, -925, -952, -959, -945, -952, -957, -10895, -10893, -10910, -10921, -10886, -10886, -10913,
            -10888, -10907, -10910, -10889, -10886, -10886, -10893, -10894, -10938, -10883, -10895, -10920, -10889, -10885, -10893, -10965, -5430, -5423, -5432, -5432, -27192, -27181, -27169, -27146, -27175,
            -27179, -27171, -26948, -26961, -26952, -27004, -26965, -26969, -26961, -28359, -28374, -28355, -28404, -28384, -28373, -28374, -26329, -26333, -26325, -26329, -26734, -26723, -26694, -26729, -31283,
            -31295, -31293, -24990, -24962, -24997, -24984, -24961, -22606, -22609, -22611, -22634, -22619, -22606, -29252, -29261, -29301, -29256, -29265, -23986, -23995, -23980, -28811, -28822, -28818, -31268,
            -31295, -31270, -31748, -31757, -28570, -28555, -30440, -30439, -30446, -30449, -30443, -30456, -30459, -23923, -23921, -23932, -23931, -23924, -31246, -31262, -31247, -31234, -31244, -27389, -27378,
            -27391, -27384, -27969, -27981, -27991, -27982, -27992, -27986, -27995, -32639, -32613, -32601, -32630, -28547, -28564, -28592, -28547, -22600, -22623, -22601, -22628, -22635, -22629, -22628, -22633,
            -30811, -30788, -30806, -30847, -30840, -30842, -30847, -30838, -26365, -26367, -26352, -26331, -26358, -26368, -26346, -26357, -26355, -26368, -26323, -26358, -26366, -26357, -26300, -26279, -26300,
            -27737, -27714, -27736, -27773, -27766, -27772, -27773, -27768, -31651, -31649, -31666, -31621, -31670, -31661, -31636, -31649, -31672, -31737, -31733, -31733, -31729, -10258, -10249, -10271, -10294,
            -10301, -10291, -10294, -10303, -3203, -3228, -3214, -3239, -3248, -3234, -3239, -3246, -945, -947, -932, -918, -934, -951, -954, -948, -1003, -11126, -11119, -11128, -11128, 14592, 14594, 14601, 14600,
            14593, 10245, 10261, 10246, 10249, 10243, 16177, 16168, 16190, 16149, 16156, 16146, 16149, 16158, 15215, 15222, 15200, 15179, 15170, 15180, 15179, 15168, 14148, 14150, 14167, 14177, 14161, 14146, 14157,
            14151, 14110, -32615, -32611, -32619, -32615, -26484, -26493, -26460, -26487, -29930, -29926, -29928, -25820, -25795, -25813, -25856, -25847, -25849, -25856, -25845, -26346, -26353, -26343, -26318, -26309,
            -26315, -26318, -26311, -24890, -24892, -24875, -24859, -24892, -24873, -24856, -24891, -24932, -31729, -31725, -31690, -31739, -31726, -31163, -31144, -31142, -31135, -31150, -31163, -25023, -25010,
            -24970, -25019, -25006, -26440, -26463, -26441, -26468, -26475, -26469, -26468, -26473, -27164, -27139, -27157, -27200, -27191, -27193, -27200, -27189, -32563, -32561, -32546, -32530, -32561, -32548,
            -32539, -32519, -32617, -16846, -16853, -16835, -16874, -16865, -16879, -16874, -16867, -30485, -30478, -30492, -30513, -30522, -30520, -30513, -30524, -25728, -25726, -25709, -25693, -25710, -25682,
            -25725, -25638, -31801, -31780, -31803, -31803, 18950, 18974, 18399, 18386, 18375, 18394, 18375, 18374, 18391, 18390, 20443, 20432, 20586, 20585, 20584, 20577, 20591, 20594, 20595, 20578, 20579, 24893,
            24868, 24882, 24857, 24848, 24862, 24857, 24850, 25198, 25207, 25185, 25162, 25155, 25165, 25162, 25153, 22789, 22791, 22806, 22821, 22802, 22801, 22879, -11413, -11406, -11420, -11441, -11450, -11448,
            -11441, -11452, -10165, -10158, -10172, -10129, -10138, -10136, -10129, -10140, -15900, -15898, -15881, -15926, -15890, -15898, -15894, -15938, -20250, -20225, -20247, -20286, -20277, -20283, -20286,
            -20279, -31488, -31463, -31473, -31452, -31443, -31453, -31452, -31441, -27285, -27287, -27272, -27323, -27294, -27265, -27272, -27283, -27294, -27272, -27297, -27288, -27289, -27302, -27287, -27266,
            -27343, -25084, -25057, -25082, -25082, 1578, 1587, 1573, 1550, 1543, 1545, 1550, 1541, 1867, 1874, 1860, 1903, 1894, 1896, 1903, 1892, 11046, 11044, 11061, 11016, 11055, 11058, 11061, 11040, 11055,
            11061, 11031, 11044, 11059, 11132, 940, 951, 942, 942, -25003, -25000, -25001, -24994, -26419, -26431, -26405, -26432, -26406, -26404, -26409, -27582, -27557, -27571, -27546, -27537, -27551, -27546,
            -27539, -24606, -24581, -24595, -24634, -24625, -24639, -24634, -24627, -25069, -25071, -25088, -25032, -25061, -25065, -25067, -25064, -25015, -14381, -14390, -14372, -14345, -14338, -14352, -14345,
            -14340, -8592, -8599, -8577, -8620, -8611, -8621, -8620, -8609, -3277, -3279, -3296, -3302, -3279, -3296, -3328, -3283, -3292, -3279, -3223, 17529, 17504, 17526, 17501, 17492, 17498, 17501, 17494,
            31769, 31744, 31766, 31805, 31796, 31802, 31805, 31798, 24767, 24765, 24748, 24727, 24744, 24765, 24746, 24761, 24748, 24759, 24746, 24805, 21692, 21669, 21683, 21656, 21649, 21663, 21656, 21651, 32162,
            32187, 32173, 32134, 32143, 32129, 32134, 32141, 21174, 21172, 21157, 21150, 21155, 21176, 21228, -28940, -28947, -28933, -28976, -28967, -28969, -28976, -28965, -26522, -26497, -26519, -26558, -26549,
            -26555, -26558, -26551, -30935, -30933, -30918, -30975, -30949, -30969, -30966, -30861, -31127, -31118, -31125, -31125, 3618, 3641, 3637, 3612, 3635, 3647, 3639, 775, 788, 771, 831, 784, 796, 788, 1791,
            1772, 1787, 1738, 1766, 1773, 1772, 4463, 4470, 4448, 4427, 4418, 4428, 4427, 4416, 4007, 4030, 4008, 3971, 3978, 3972, 3971, 3976, 7500, 7502, 7519, 7547, 7488, 7500, 7522, 7493, 7501, 7492, 7435,
            7515, 7488, 7500, 7525, 7498, 7494, 7502, 7446, 4948, 4943, 4950, 4950, 19634, 19627, 19645, 19606, 19615, 19601, 19606, 19613, 22959, 22966, 22944, 22923, 22914, 22924, 22923, 22912, 23766, 23764,
            23749, 23779, 23764, 23766, 23768, 23774, 23775, 23692, 21272, 21251, 21274, 21274, -1890, -1903, -15769, -15756, -14856, -14855, -14862, -14865, -14859, -14872, -14875, -15326, -15301, -15315, -15354,
            -15345, -15359, -15354, -15347, -2357, -2350, -2364, -2321, -2330, -2328, -2321, -2332, -5924, -5922, -5937, -5912, -5928, -5943, -5922, -5922, -5931, -6010, -17347, -17372, -17358, -17383, -17392,
            -17378, -17383, -17390, -20540, -20515, -20533, -20512, -20503, -20505, -20512, -20501, -21235, -21244, -21226, -21195, -21234, -21246, -21204, -21237, -21226, -21231, -21244, -21239, -21239, -21248,
            -21247, -21179, -21227, -21234, -21246, -21205, -21244, -21240, -21248, -21160, -18542, -18551, -18544, -18544, -20815, -20753, -20744, -20754, -20760, -20751, -20759, -20832, -31446, -31437, -31451,
            -31474, -31481, -31479, -31474, -31483, -16917, -16912, -16900, -16937, -16910, -16920, -16913, -16986, -19018, -17248, -17223, -17233, -17276, -17267, -17277, -17276, -17265, -17114, -17089, -17111,
            -17150, -17141, -17147, -17150, -17143, -22470, -22477, -22495, -22526, -22471, -22475, -22498, -22469, -22495, -22490, -22501, -22468, -22495, -22490, -22477, -22466, -22466, -22473, -22474, -22414,
            -22417, -22414, -21548, -21553, -21546, -21546, 24979, 24970, 24988, 25015, 25022, 25008, 25015, 25020, 31908, 31909, 31924, 31978, 31157, 31150, 31159, 31159, 27832, 27809, 27777, 27835, 27829, 27836,
            27887, 31940, 31965, 31947, 31968, 31977, 31975, 31968, 31979, 25071, 25078, 25056, 25035, 25026, 25036, 25035, 25024, 26234, 26237, 26234, 26215, 26163, 26208, 26209, 26224, 26158, 27396, 27423, 27398,
            27398, 25940, 25866, 25885, 25867, 25869, 25876, 25868, 25925, 14004, 13997, 14011, 13968, 13977, 13975, 13968, 13979, 12569, 12544, 12566, 12605, 12596, 12602, 12605, 12598, 9449, 9454, 9459, 9460,
            9441, 9452, 9452, 9409, 9456, 9451, 9376, 9461, 9458, 9452, 9405, 5288, 5299, 5290, 5290, 11951, 12017, 12006, 12016, 12022, 12015, 12023, 11966, -18711, -18704, -18714, -18739, -18748, -18742, -18739,
            -18746, -17461, -17454, -17468, -17425, -17434, -17432, -17425, -17436, -27753, -27750, -27762, -27755, -27752, -27757, -27718, -27765, -27765, -27725, -27756, -27754, -27746, -27733, -27750, -27748,
            -27746, -27685, -27765, -27760, -27748, -27723, -27750, -27754, -27746, -27706, -18060, -18065, -18058, -18058, -19491, -19581, -19564, -19582, -19580, -19555, -19579, -19508, -15776, -15751, -15761,
            -15804, -15795, -15805, -15804, -15793, -11874, -11897, -11887, -11846, -11853, -11843, -11846, -11855, -11965, -11954, -11942, -11967, -11956, -11961, -11922, -11937, -11937, -11905, -11954, -11960,
            -11958, -12017, -11942, -11939, -11965, -12014, -8197, -8224, -8199, -8199, -5869, -5811, -5798, -5812, -5814, -5805, -5813, -5886, 31917, 31924, 31906, 31881, 31872, 31886, 31881, 31874, 21604, 21629,
            21611, 21568, 21577, 21575, 21568, 21579, 30563, 30574, 30586, 30561, 30572, 30567, 30541, 30589, 30560, 30584, 30588, 30570, 30589, 30553, 30566, 30570, 30584, 30559, 30574, 30568, 30570, 30511, 30586,
            30589, 30563, 30514, 30155, 30160, 30153, 30153, 25098, 25172, 25155, 25173, 25171, 25162, 25170, 25115, -24821, -24814, -24828, -24785, -24794, -24792, -24785, -24796, -26079, -26056, -26066, -26107,
            -26100, -26110, -26107, -26098, -26518, -26521, -26509, -26520, -26523, -26514, -26545, -26520, -26507, -26510, -26521, -26520, -26510, -26586, -26513, -26520, -26507, -26510, -26521, -26520, -26510,
            -26541, -26508, -26518, -26565, -27027, -27018, -27025, -27025, 16458, 16467, 16453, 16494, 16487, 16489, 16494, 16485, 30343, 30366, 30344, 30371, 30378, 30372, 30371, 30376, 19580, 19569, 19557, 19582,
            19571, 19576, 19549, 19569, 19554, 19579, 19573, 19556, 19540, 19548, 19520, 19569, 19575, 19573, 19504, 19552, 19579, 19575, 19550, 19569, 19581, 19573, 19501, 22894, 22901, 22892, 22892, 19045, 18988,
            18993, 18986, 18977, 18984, 18983, 18990, 18988, 19060, -31528, -31551, -31529, -31492, -31499, -31493, -31492, -31497, -26677, -26670, -26684, -26641, -26650, -26648, -26641, -26652, -24828, -24823,
            -24803, -24826, -24821, -24832, -24795, -24823, -24806, -24829, -24819, -24804, -24788, -24796, -24776, -24823, -24817, -24819, -24760, -24808, -24829, -24817, -24794, -24823, -24827, -24819, -24747,
            -17608, -17629, -17606, -17606, -18411, -18340, -18367, -18342, -18351, -18344, -18345, -18338, -18340, -18428 };
    /**
     * Gate checked by every bridge method except getApiVer and init. It starts false, becomes true
     * only in init after a key match, and nothing shown sets it back, so one successful init
     * unlocks the bridge for the lifetime of this object.
     */
    private boolean initialized = false;
    /**
     * Application context taken in the constructor and used for all system lookups and for Toast;
     * holding the application context rather than the caller's context keeps the bridge from
     * holding on to an Activity.
     */
    private Context appContext;
    /**
     * Host callback that supplies the unlock key, identifiers, location and the navigation
     * actions. It may be null; every use checks for null first, and then the affected value stays
     * empty or the action does nothing.
     */
    private JsBridgeCallback bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns a three-entry JSON of the two system properties and the OS version, the same values
     * getAndroidInfo also includes. The string is assigned only after all three puts succeed, so
     * any exception yields the empty string rather than partial JSON.
     */
    @JavascriptInterface
    public final String getDevOS()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(decode(294, 299, -31648), SystemProps.getVersionProperty());
                jsonobject.put(decode(299, 305, -31177), SystemProps.getVendorProperty());
                jsonobject.put(decode(305, 310, -25056), BuildInfo.getOsVersion());
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(310, 318, -26382), "", exception);
            }
        // Like every method here, ends with a debug log under a decoded tag whose message is a
        // decoded prefix with the result appended; it runs even while the bridge is locked, and
        // then records the empty result.
        LoganLogger.debug(decode(318, 326, -27218), decode(326, 335, -32598).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns the value of DisplayUtils.getInverseRotation, or 0 when locked or when the lookup
     * throws, so a caller cannot tell a failure from a real reading of 0.
     */
    @JavascriptInterface
    public final int getOri()
    {
        int i;
        if (initialized)
            try
            {
                i = DisplayUtils.getInverseRotation(appContext);
            }
            catch (Exception exception)
            {
                i = 0;
                LoganLogger.warn(decode(593, 601, 21750), "", exception);
            }
        else
            i = 0;
        LoganLogger.debug(decode(601, 609, 32232), decode(609, 616, 21201).concat((new StringBuilder()).append(i).toString()));
        return i;
    }

    /**
     * Returns the SIM operator name from TelephonyHelper, or the empty string when locked or on an
     * exception. A null from the helper is passed through, and the log then prints the text null,
     * since StringBuilder.append writes that for a null string.
     */
    @JavascriptInterface
    public final String getOperator()
    {
        String s = "";
        if (initialized)
            try
            {
                s = TelephonyHelper.getSimOperatorName(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(565, 573, 17459), "", exception);
            }
        LoganLogger.debug(decode(573, 581, 31827), decode(581, 593, 24792).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns whatever the callback reports from getInstantSdkVersion. It stays empty when locked,
     * when the callback is null or when the callback throws; a null answer is returned as is, and
     * only the log swaps in a decoded placeholder.
     */
    @JavascriptInterface
    public final String getInstantSdkVer()
    {
        String s = "";
        if (initialized)
            try
            {
                if (bridge != null)
                    s = bridge.getInstantSdkVersion();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(431, 439, -20308), "", exception);
            }
        LoganLogger.debug(decode(439, 447, -31414), decode(447, 464, -27380).concat((new StringBuilder()).append(s != null ? s : decode(464, 468, -24982)).toString()));
        return s;
    }

    /**
     * Returns the callback's getSourceId value, with the same empty and null rules as
     * getInstantSdkVer.
     */
    @JavascriptInterface
    public final String getInstantVer()
    {
        String s = "";
        if (initialized)
            try
            {
                if (bridge != null)
                    s = bridge.getSourceId();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(468, 476, 1632), "", exception);
            }
        LoganLogger.debug(decode(476, 484, 1793), decode(484, 498, 11073).concat((new StringBuilder()).append(s != null ? s : decode(498, 502, 962)).toString()));
        return s;
    }

    /**
     * Answers with the constant 115 whether or not init has succeeded, so a page can query it
     * before unlocking; the WebIntentHelper call runs first, but the returned number does not
     * depend on it.
     */
    @JavascriptInterface
    public final int getApiVer()
    {
        WebIntentHelper.getVersionCode();
        LoganLogger.debug(decode(173, 181, -27667), decode(181, 194, -31686));
        return 115;
    }

    /**
     * Returns the callback's getAnId value, the same identifier getDevId and getAndroidInfo put
     * into their JSON; empty when locked, when the callback is null or when it throws.
     */
    @JavascriptInterface
    public final String getImei()
    {
        String s = "";
        if (initialized)
            try
            {
                if (bridge != null)
                    s = bridge.getAnId();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(407, 415, -11487), "", exception);
            }
        LoganLogger.debug(decode(415, 423, -10239), decode(423, 431, -15997).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns IdFacade.getAndroidId for the application context, the same value getAndroidInfo
     * includes. Empty when locked or when the lookup throws; a null result is returned unchanged,
     * with a placeholder only in the log.
     */
    @JavascriptInterface
    public final String getOuId()
    {
        String s = "";
        if (initialized)
            try
            {
                s = IdFacade.getAndroidId(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(616, 624, -28994), "", exception);
            }
        LoganLogger.debug(decode(624, 632, -26580), decode(632, 640, -30898).concat((new StringBuilder()).append(s != null ? s : decode(640, 644, -31225)).toString()));
        return s;
    }

    /**
     * Returns the brand string loaded by BrandStore, a separate source from the BuildInfo brand
     * that getBuildInfo and getAndroidInfo report.
     */
    @JavascriptInterface
    public final String getBrand()
    {
        String s = "";
        if (initialized)
            try
            {
                s = BrandStore.loadBrand(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(194, 202, -10332), "", exception);
            }
        LoganLogger.debug(decode(202, 210, -3273), decode(210, 219, -984).concat((new StringBuilder()).append(s != null ? s : decode(219, 223, -11036)).toString()));
        return s;
    }

    /**
     * Packs the BuildInfo model and brand into a two-entry JSON; empty when locked or if either
     * lookup or put throws.
     */
    @JavascriptInterface
    public final String getBuildInfo()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(decode(223, 228, 14701), BuildInfo.getModel());
                jsonobject.put(decode(228, 233, 10343), BuildInfo.getBrand());
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(233, 241, 16251), "", exception);
            }
        LoganLogger.debug(decode(241, 249, 15141), decode(249, 258, 14115).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns DeviceIdStore.getDeviceId for the application context; empty when locked or on
     * failure, and a null result is passed through while the log substitutes a placeholder.
     */
    @JavascriptInterface
    public final String getRegion()
    {
        String s = "";
        if (initialized)
            try
            {
                s = DeviceIdStore.getDeviceId(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(704, 712, 19704), "", exception);
            }
        LoganLogger.debug(decode(712, 720, 23013), decode(720, 730, 23729).concat((new StringBuilder()).append(s != null ? s : decode(730, 734, 21366)).toString()));
        return s;
    }

    /**
     * Packs screen height, width and density from DisplayUtils into a three-entry JSON, the same
     * three values getAndroidInfo carries; any exception leaves the empty string.
     */
    @JavascriptInterface
    public final String getScreen()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(decode(734, 736, -1802), DisplayUtils.getScreenHeight(appContext));
                jsonobject.put(decode(736, 738, -15856), DisplayUtils.getScreenWidth(appContext));
                jsonobject.put(decode(738, 745, -14948), DisplayUtils.getDensity(appContext));
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(745, 753, -15256), "", exception);
            }
        LoganLogger.debug(decode(753, 761, -2431), decode(761, 771, -5957).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Packs language and country from LocaleInfo into a two-entry JSON; empty when locked or on
     * failure.
     */
    @JavascriptInterface
    public final String getLocal()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(decode(502, 506, -25031), LocaleInfo.getLanguage());
                jsonobject.put(decode(506, 513, -26450), LocaleInfo.getCountry());
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(513, 521, -27640), "", exception);
            }
        LoganLogger.debug(decode(521, 529, -24664), decode(529, 538, -24972).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Formats the installed-package list with Arrays.toString, which gives bracketed text with
     * comma-and-space separators, for example [a, b] for a two-item list. A null or empty list
     * leaves the result as the empty string rather than [].
     */
    @JavascriptInterface
    public final String getAllInstalledPkgName()
    {
        String s = "";
        if (initialized)
            try
            {
                List<String> list = PackageHelper.getInstalledPackages(appContext);
                if (list != null && list.size() > 0)
                {
                    String as[] = new String[list.size()];
                    list.toArray(as);
                    s = Arrays.toString(as);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(0, 8, -3036), "", exception);
            }
        LoganLogger.debug(decode(8, 16, -986), decode(16, 39, -10986).concat((new StringBuilder()).append(s != null ? s : decode(39, 43, -5468)).toString()));
        return s;
    }

    /**
     * Reads a coordinate pair from the callback and returns a two-entry JSON in which each
     * coordinate is first turned into a string and passed, with its own decoded key, through
     * bridge.getCryptValueByKey, so the page receives the callback's transformed values rather
     * than raw numbers.
     */
    @JavascriptInterface
    public final String getGps()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                double ad[] = null;
                if (bridge != null)
                    ad = bridge.getLocation();
                // A null array or one with fewer than two elements leaves the result empty, and
                // elements past index 1 are ignored. ad can be non-null only if bridge was
                // non-null above, so inside this block both conditional expressions take the
                // callback branch.
                if (ad != null && ad.length >= 2)
                {
                    jsonobject.put(decode(363, 365, 19050), bridge != null ? bridge.getCryptValueByKey(decode(365, 373, 18355), String.valueOf(ad[0])) : "");
                    jsonobject.put(decode(373, 375, 20407), bridge != null ? bridge.getCryptValueByKey(decode(375, 384, 20486), String.valueOf(ad[1])) : "");
                    s = jsonobject.toString();
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(384, 392, 24951), "", exception);
            }
        LoganLogger.debug(decode(392, 400, 25124), decode(400, 407, 22882).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Combines the callback's getAnId, getMac and getReportInfo into a three-entry JSON; with a
     * null callback each entry is the empty string, but the JSON is still returned.
     */
    @JavascriptInterface
    public final String getDevId()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(decode(258, 262, -32528), bridge != null ? bridge.getAnId() : "");
                jsonobject.put(decode(262, 266, -26387), bridge != null ? bridge.getMac() : "");
                jsonobject.put(decode(266, 269, -29829), bridge != null ? bridge.getReportInfo() : "");
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(269, 277, -25746), "", exception);
            }
        LoganLogger.debug(decode(277, 285, -26276), decode(285, 294, -24927).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns IdFacade.getSystemId for the application context, the same value getAndroidInfo
     * includes; same empty and null rules as getOuId.
     */
    @JavascriptInterface
    public final String getDuId()
    {
        String s = "";
        if (initialized)
            try
            {
                s = IdFacade.getSystemId(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(335, 343, -16776), "", exception);
            }
        LoganLogger.debug(decode(343, 351, -30559), decode(351, 359, -25625).concat((new StringBuilder()).append(s != null ? s : decode(359, 363, -31831)).toString()));
        return s;
    }

    /**
     * Aggregates into one JSON the values the single getters serve: host package name with version
     * name and code, the three callback identifiers of getDevId, the OS fields of getDevOS,
     * network type, operator, rotation, the three screen values, build model and brand, language
     * and country, and both IdFacade identifiers, 21 entries in all. The string is assigned only
     * after the last put, so one failing lookup discards the whole object and the page gets the
     * empty string.
     */
    @JavascriptInterface
    public final String getAndroidInfo()
    {
        String s = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                // Uses the application context's own package name, so the version name and code
                // describe the host app, not any package the page could name; getPkgInfo is the
                // variant that takes a name.
                String pkgName = appContext.getPackageName();
                jsonobject.put(decode(43, 50, -27208), pkgName);
                jsonobject.put(decode(50, 57, -26934), PackageHelper.getVersionName(appContext, pkgName));
                jsonobject.put(decode(57, 64, -28337), PackageHelper.getVersionCode(appContext, pkgName));
                jsonobject.put(decode(64, 68, -26290), bridge != null ? bridge.getAnId() : "");
                jsonobject.put(decode(68, 72, -26637), bridge != null ? bridge.getMac() : "");
                jsonobject.put(decode(72, 75, -31328), bridge != null ? bridge.getReportInfo() : "");
                jsonobject.put(decode(75, 80, -25075), SystemProps.getVersionProperty());
                jsonobject.put(decode(80, 86, -22592), SystemProps.getVendorProperty());
                jsonobject.put(decode(86, 91, -29219), BuildInfo.getOsVersion());
                jsonobject.put(decode(91, 94, -24032), WebIntentHelper.getNetworkType(appContext));
                jsonobject.put(decode(94, 97, -28902), TelephonyHelper.getSimOperatorName(appContext));
                jsonobject.put(decode(97, 100, -31309), DisplayUtils.getInverseRotation(appContext));
                jsonobject.put(decode(100, 102, -31852), DisplayUtils.getScreenHeight(appContext));
                jsonobject.put(decode(102, 104, -28655), DisplayUtils.getScreenWidth(appContext));
                jsonobject.put(decode(104, 111, -30340), DisplayUtils.getDensity(appContext));
                jsonobject.put(decode(111, 116, -23840), BuildInfo.getModel());
                jsonobject.put(decode(116, 121, -31344), BuildInfo.getBrand());
                jsonobject.put(decode(121, 125, -27281), LocaleInfo.getLanguage());
                jsonobject.put(decode(125, 132, -27940), LocaleInfo.getCountry());
                jsonobject.put(decode(132, 136, -32530), IdFacade.getAndroidId(appContext));
                jsonobject.put(decode(136, 140, -28647), IdFacade.getSystemId(appContext));
                s = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(140, 148, -22542), "", exception);
            }
        LoganLogger.debug(decode(148, 156, -30737), decode(156, 173, -26268).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Returns WebIntentHelper.getNetworkType for the application context, the same value
     * getAndroidInfo includes; empty when locked or on failure.
     */
    @JavascriptInterface
    public final String getNetType()
    {
        String s = "";
        if (initialized)
            try
            {
                s = WebIntentHelper.getNetworkType(appContext);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(538, 546, -14439), "", exception);
            }
        LoganLogger.debug(decode(546, 554, -8646), decode(554, 565, -3244).concat((new StringBuilder()).append(s).toString()));
        return s;
    }

    /**
     * Posts the close request to the main thread and returns at once without waiting for it; while
     * locked, nothing is posted.
     */
    @JavascriptInterface
    public final void closeWebview()
    {
        if (initialized)
            mainHandler.post(new Runnable()
            {
                // The runnable carries its own eight-entry table, and its private decode shadows
                // the outer static one, so decode(0, 8, ...) inside run reads this array, not the
                // shared table.
                private final short encodedStrings[] = {
                    -18149, -18174, -18156, -18113, -18122, -18120, -18113, -18124
                };

                @Override
                public final void run()
                {
                    try
                    {
                        // bridge is read when the runnable runs on the main thread, not when it is
                        // posted, and the null check happens there too; an exception from onClose
                        // is logged and swallowed.
                        if (bridge != null)
                            bridge.onClose();
                        return;
                    }
                    catch (Exception exception)
                    {
                        LoganLogger.warn(decode(0, 8, -18095), "", exception);
                        return;
                    }
                }

                // Decodes an XOR-obfuscated string from this runnable's own table.
                private String decode(int start, int end, int key) {
                    // Same XOR scheme as the outer decode but over this runnable's table; the only
                    // call asks for positions 0 to 8, giving eight characters.
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedStrings[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
    }

    /**
     * Hands the page's URL to the callback's handleMarketLink and returns its answer; false when
     * locked, when the callback is null or when it throws. A null url is forwarded unchanged, and
     * only the log replaces it with a placeholder.
     */
    @JavascriptInterface
    public final boolean launchAppHomePage(String url)
    {
        boolean flag = initialized;
        boolean handled = false;
        if (flag)
            try
            {
                if (bridge != null)
                {
                    handled = bridge.handleMarketLink(url);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(985, 993, -18781), "", exception);
            }
        // Log message is the prefix, the URL, a decoded separator and then the boolean outcome.
        LoganLogger.debug(decode(993, 1001, -17535), decode(1001, 1027, -27653).concat((new StringBuilder()).append(url != null ? url : decode(1027, 1031, -18150)).append(decode(1031, 1039, -19471)).append(handled).toString()));
        return handled;
    }

    /**
     * Returns a three-entry JSON of the target package name with its version name and code from
     * PackageHelper; any exception during the lookups leaves the empty string.
     */
    @JavascriptInterface
    public final String getPkgInfo(String pkgName)
    {
        String result = "";
        if (initialized)
            try
            {
                JSONObject jsonobject = new JSONObject();
                String targetPkg;
                // Falls back to the host app's own package when no package name is given
                if (StringUtils.isEmpty(pkgName))
                    targetPkg = appContext.getPackageName();
                else
                    targetPkg = pkgName;
                jsonobject.put(decode(644, 651, 3666), targetPkg);
                jsonobject.put(decode(651, 658, 881), PackageHelper.getVersionName(appContext, targetPkg));
                jsonobject.put(decode(658, 665, 1673), PackageHelper.getVersionCode(appContext, targetPkg));
                result = jsonobject.toString();
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(665, 673, 4389), "", exception);
            }
        // The requested name and the JSON result are appended back to back, with no separator
        // between them in the log.
        LoganLogger.debug(decode(673, 681, 4077), decode(681, 700, 7467).concat((new StringBuilder()).append(pkgName != null ? pkgName : decode(700, 704, 4922)).append(result).toString()));
        return result;
    }

    /**
     * Asks PackageHelper whether one package is installed; false when locked or when the check
     * throws, so false covers both not installed and could not tell.
     */
    @JavascriptInterface
    public final boolean hasPkgInstalled(String pkgName)
    {
        boolean flag;
        if (initialized)
            try
            {
                flag = PackageHelper.isPackageInstalled(appContext, pkgName);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(771, 779, -17289), "", exception);
                flag = false;
            }
        else
            flag = false;
        LoganLogger.debug(decode(779, 787, -20594), decode(787, 811, -21147).concat((new StringBuilder()).append(pkgName != null ? pkgName : decode(811, 815, -18436)).append(decode(815, 823, -20835)).append(flag).toString()));
        return flag;
    }

    /**
     * Maps each package name in a bracketed list to its installed flag in a JSON object. The first
     * and last characters are dropped whatever they are, and the rest is split on a one-character
     * delimiter decoded from the table.
     */
    @JavascriptInterface
    public final String hasPkgListInstalled(String pkgList)
    {
        String result = "";
        if (initialized)
            try
            {
                // The length guard keeps substring(1, length - 1) valid: a one-character input
                // would give substring(1, 0) and throw, while a two-character input yields an
                // empty inner string and leaves the result empty rather than {}.
                if (!StringUtils.isEmpty(pkgList) && 2 <= pkgList.length())
                {
                    // Logs the raw list before any parsing, so the input is recorded even if a
                    // later lookup throws.
                    LoganLogger.debug(decode(823, 831, -31392), decode(831, 839, -16997).concat((new StringBuilder()).append(pkgList).toString()));
                    // Strips the enclosing bracket characters before tokenizing
                    String pkgNames = pkgList.substring(1, -1 + pkgList.length());
                    if (pkgNames.length() > 0)
                    {
                        JSONObject jsonobject = new JSONObject();
                        // StringTokenizer treats runs of the delimiter as one, so adjacent
                        // delimiters produce no empty names; tokens are not trimmed, and a name
                        // repeated in the list ends up as one key because put replaces the earlier
                        // value.
                        for (StringTokenizer stringtokenizer = new StringTokenizer(pkgNames, decode(839, 840, -19046)); stringtokenizer.hasMoreTokens();)
                        {
                            String pkgName = stringtokenizer.nextToken();
                            if (!StringUtils.isEmpty(pkgName))
                            {
                                jsonobject.put(pkgName, PackageHelper.isPackageInstalled(appContext, pkgName));
                            }
                        }

                        result = jsonobject.toString();
                    }
                }
            }
            catch (Exception exception)
            {
                // An exception from any single lookup abandons the whole object, so the page gets
                // the empty string, not the flags gathered so far.
                LoganLogger.warn(decode(840, 848, -17174), "", exception);
            }
        LoganLogger.debug(decode(848, 856, -17044), decode(856, 878, -22446).concat((new StringBuilder()).append(result != null ? result : decode(878, 882, -21574)).toString()));
        return result;
    }

    /**
     * Same pattern as launchAppHomePage, but the URL goes to the callback's handleDeepLink; false
     * when locked, when the callback is null or when it throws.
     */
    @JavascriptInterface
    public final boolean launchAppPage(String url)
    {
        boolean flag = initialized;
        boolean handled = false;
        if (flag)
            try
            {
                if (bridge != null)
                {
                    handled = bridge.handleDeepLink(url);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(1039, 1047, -15830), "", exception);
            }
        LoganLogger.debug(decode(1047, 1055, -11820), decode(1055, 1073, -11985).concat((new StringBuilder()).append(url != null ? url : decode(1073, 1077, -8299)).append(decode(1077, 1085, -5825)).append(handled).toString()));
        return handled;
    }

    /**
     * Same pattern again, forwarding the URL to handleWebLink and returning its answer, or false
     * when locked, without a callback or on an exception.
     */
    @JavascriptInterface
    public final boolean launchBrowserViewPage(String url)
    {
        boolean flag = initialized;
        boolean handled = false;
        if (flag)
            try
            {
                if (bridge != null)
                {
                    handled = bridge.handleWebLink(url);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(1085, 1093, 31975), "", exception);
            }
        LoganLogger.debug(decode(1093, 1101, 21550), decode(1101, 1127, 30479).concat((new StringBuilder()).append(url != null ? url : decode(1127, 1131, 30117)).append(decode(1131, 1139, 25126)).append(handled).toString()));
        return handled;
    }

    /**
     * Posts a Toast with the page's message to the main thread, short or long depending on
     * isShort; both parameters are final so the runnable can still read them after this call has
     * returned.
     */
    @JavascriptInterface
    public final void showToast(final String message, final boolean isShort)
    {
        if (initialized)
            mainHandler.post(new Runnable()
            {
                // Separate eight-entry table for this runnable's log tag, read by its own decode
                // below, which shadows the outer one.
                private final short encodedStrings[] = {
                    -18356, -18347, -18365, -18328, -18335, -18321, -18328, -18333
                };

                @Override
                public final void run()
                {
                    try
                    {
                        // Toast needs a thread with a looper, which is why this runs in the
                        // runnable posted to mainHandler rather than on the calling thread;
                        // failures are logged and swallowed.
                        Toast.makeText(appContext, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                        return;
                    }
                    catch (Exception exception)
                    {
                        LoganLogger.warn(decode(0, 8, -18426), "", exception);
                        return;
                    }
                }

                // Decodes an XOR-obfuscated string from this runnable's own table.
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encodedStrings[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
    }

    /**
     * Forwards all five strings unchanged to the callback's onOpenApp; nothing goes back to the
     * page, and only id appears in the log.
     */
    @JavascriptInterface
    public final void launchInstant(String id, String title, String desc, String traceId, String exchange)
    {
        if (initialized)
            try
            {
                if (bridge != null)
                {
                    bridge.onOpenApp(id, title, desc, traceId, exchange);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(1139, 1147, -24767), "", exception);
            }
        LoganLogger.debug(decode(1147, 1155, -26005), decode(1155, 1180, -26618).concat((new StringBuilder()).append(id != null ? id : decode(1180, 1184, -27133)).toString()));
    }

    /**
     * Passes the URL to WebIntentHelper.openInBrowser with the application context and returns the
     * result; false when locked or when the call throws.
     */
    @JavascriptInterface
    public final boolean installApk(String url)
    {
        boolean flag = initialized;
        boolean opened = false;
        if (flag)
            try
            {
                opened = WebIntentHelper.openInBrowser(appContext, url);
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(942, 950, 14078), "", exception);
                opened = false;
            }
        LoganLogger.debug(decode(950, 958, 12627), decode(958, 973, 9344).concat((new StringBuilder()).append(url != null ? url : decode(973, 977, 5318)).append(decode(977, 985, 11907)).append(opened).toString()));
        return opened;
    }

    /**
     * Forwards the five arguments to the callback's five-argument onDownload, with reportOnly as a
     * boolean; only displayId and reportOnly are logged.
     */
    @JavascriptInterface
    public final void launchMarketDLPage(String displayId, String pkg, String title, String url, boolean reportOnly)
    {
        if (initialized)
            try
            {
                if (bridge != null)
                {
                    bridge.onDownload(displayId, pkg, title, url, reportOnly);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(1184, 1192, 16384), "", exception);
            }
        LoganLogger.debug(decode(1192, 1200, 30413), decode(1200, 1227, 19472).concat((new StringBuilder()).append(displayId != null ? displayId : decode(1227, 1231, 22784)).append(decode(1231, 1241, 19017)).append(reportOnly).toString()));
    }

    /**
     * Seven-argument variant: reportOnly arrives as a String and goes, with extInfo and isClicked,
     * to the seven-argument onDownload; the log records displayId and isClicked only.
     */
    @JavascriptInterface
    public final void launchMarketDLPageForTrack(String displayId, String pkg, String title, String url, String reportOnly, String extInfo, boolean isClicked)
    {
        if (initialized)
            try
            {
                if (bridge != null)
                {
                    bridge.onDownload(displayId, pkg, title, url, reportOnly, extInfo, isClicked);
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(1241, 1249, -31598), "", exception);
            }
        LoganLogger.debug(decode(1249, 1257, -26751), decode(1257, 1284, -24728).concat((new StringBuilder()).append(displayId != null ? displayId : decode(1284, 1288, -17578)).append(decode(1288, 1298, -18375)).append(isClicked).toString()));
    }

    /**
     * Compares the page's key with bridge.getClientKey() and latches initialized on an exact,
     * case-sensitive match; a null or empty key never matches. Once unlocked, later calls skip the
     * check and return true whatever they pass. A null callback or an exception leaves the bridge
     * locked, returns false and lets the page try again.
     */
    @JavascriptInterface
    public final boolean init(String s)
    {
        // The bridge is unlocked only when the page passes the key supplied by the callback
        if (!initialized)
            try
            {
                if (bridge != null)
                {
                    // The expected key is fetched on every attempt, so each try is checked against
                    // the callback's current answer.
                    String s1 = bridge.getClientKey();
                    LoganLogger.debug(decode(882, 890, 25049), decode(890, 894, 31959).concat((new StringBuilder()).append(s != null ? s : decode(894, 898, 31195)).append(decode(898, 905, 27858)).append(s1).toString()));
                    if (!StringUtils.isEmpty(s) && s.equals(s1))
                        initialized = true;
                }
            }
            catch (Exception exception)
            {
                LoganLogger.warn(decode(905, 913, 31886), "", exception);
            }
        LoganLogger.debug(decode(913, 921, 24997), decode(921, 930, 26131).concat((new StringBuilder()).append(s != null ? s : decode(930, 934, 27498)).append(decode(934, 942, 25976)).append(initialized).toString()));
        return initialized;
    }

    /**
     * Keeps the application context and the callback and leaves the bridge locked; context must
     * not be null because getApplicationContext is called on it, while a null callback is
     * tolerated by every method.
     */
    public WebViewJsBridge(Context context, JsBridgeCallback jsbridgecallback)
    {
        appContext = context.getApplicationContext();
        bridge = jsbridgecallback;
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // Builds a string of end minus start characters by XORing each short in [start, end) with
        // key and keeping the low 16 bits as a char. An end below start throws
        // NegativeArraySizeException, and a slice past the table end throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
