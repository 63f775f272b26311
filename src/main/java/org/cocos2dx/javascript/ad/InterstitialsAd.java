/*
 * Wraps one interstitial video ad from the mobad SDK's InterstitialVideoAd behind a lazily created
 * shared instance, which also acts as that ad's listener. init builds the ad on the current
 * AppActivity, registers this object for callbacks and asks the ad to load. The SDK then reports
 * back through the listener methods: onAdReady marks the video as showable and the failure
 * callback with a code marks it as not showable. showVideo reads that static flag to choose
 * between a new load request and showing the ad, and onDestroy releases the ad. Log tags and fixed
 * message text are rebuilt at run time from slices of a numeric table by decryptString.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

import org.cocos2dx.javascript.AppActivity;

/**
 * 插屏广告
 */
public class InterstitialsAd implements IInterstitialVideoAdListener {

    /**
     * Integer constants read only by the control checks in the methods below, so changing any
     * value changes whether those loops repeat, spin or exit.
     */
    private static int[] destroyGuards = {17821454};
    private static int[] showGuards = {66519935, 82329390};
    private static int[] playCompleteGuards = {71688693};
    private static int[] destroyFlags = {26971850};
    private static int[] showFlags = {21244056};
    private static int[] readyFlags = {49340018};
    private static int[] failGuards = {77189504, 77068654, 68740362};
    private static int[] loadGuards = {85592993};
    private static int[] failCodeGuards = {39393663, 81571697, 53230532, 33043661, 16925443};
    private static int[] closeGuards = {12607959};
    private static int[] clickGuards = {42366717};
    private static int[] initGuards = {47823483, 27224122};
    private static int[] loadAdGuards = {4390057};
    private static int[] showAdGuards = {30090491};
    /**
     * Source table for every decoded string; callers pass start and end offsets into it, so
     * inserting or removing entries shifts every later slice and breaks each decode call that
     * follows.
     */
    private static short[] encryptedChars = {32438, 32437, 32436, 32432, 32436, 32439, -5213, -5188, -5245, -5234, -5233, -5243,
            -5205, -5239, -5218, -5245, -5220, -5245, -5218, -5229, -780, -779, -806, -769, -808, -777, -782, -776,
            -784, 8642, 8669, 8674, 8687, 8686, 8676, 8650, 8680, 8703, 8674, 8701, 8674, 8703, 8690, 5942, 5943, 5912,
            5949, 5914, 5941, 5942, 5930, 5948, -10107, -10086, -10075, -10072, -10071, -10077, -10099, -10065, -10056,
            -10075, -10054, -10075, -10056, -10059, -12409, -12410, -12375, -12404, -12370, -12407, -12415, -12412,
            -12403, -12404, -12344, -12405, -12409, -12404, -12403, -12334, -10574, -10562, -10509, -10515, -10503,
            -10588, -14729, -14744, -14761, -14758, -14757, -14767, -14721, -14755, -14774, -14761, -14776, -14761,
            -14774, -14777, -8608, -8607, -8626, -8597, -8631, -8594, -8602, -8605, -8598, -8597, -8651, -8598, -8579,
            -8579, -8638, -8580, -8600, -8654, -8992, -8961, -9024, -9011, -9012, -9018, -8984, -9014, -8995, -9024,
            -8993, -9024, -8995, -9008, -3881, -3882, -3847, -3876, -3862, -3875, -3879, -3876, -3903, 25442, 25469,
            25410, 25423, 25422, 25412, 25450, 25416, 25439, 25410, 25437, 25410, 25439, 25426, 32586, 32587, 32612,
            32577, 32630, 32589, 32586, 32594, 8328, 8343, 8360, 8357, 8356, 8366, 8320, 8354, 8373, 8360, 8375, 8360,
            8373, 8376, 2044, 2045, 1989, 2042, 2039, 2038, 2044, 1987, 2047, 2034, 2026, 2000, 2044, 2046, 2019, 2047,
            2038, 2023, 2038, 16936, 16951, 16904, 16901, 16900, 16910, 16928, 16898, 16917, 16904, 16919, 16904, 16917,
            16920};

    /**
     * Decoded from table offsets 0xc6 to 0xd4 with its own mask, giving a 14-character string.
     */
    private static String TAG = InterstitialsAd.decodeTag(0xc6, 0xd4, 16993);


    /**
     * Holds the single object handed out by getInstance, so the stored ad and the listener
     * callbacks belong to one object.
     */
    private static InterstitialsAd mInstace;
    private InterstitialVideoAd mInterstitialAd;

    /**
     * Static, so it is shared across instances; onAdReady sets it and the failure callback with a
     * code clears it, and showVideo branches on it.
     */
    private static boolean videoSatae = false; //视频是否可用


    public InterstitialsAd() {
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InterstitialsAd getInstance() {
        if (mInstace == null) {
            mInstace = InterstitialsAd.newInstance();
        }
        return mInstace;
    }

    //初始化插屏广告，调用一次即可
    public void init() {
        // Creates the ad with the activity from AppActivity.getInstance(), a 6-character string
        // decoded from offsets 0 to 6, and this object as listener, then stores it in
        // mInterstitialAd; whether the body repeats is decided by the initGuards checks, not by
        // any ad state.
        while (true) {
            InterstitialsAd.setAd(new InterstitialVideoAd(InterstitialsAd.getActivity(), InterstitialsAd.decodeInitTag(0, 6, 32389), this), this); //创建广告
            if ((initGuards[0] >= 0) && ((initGuards[0] % (0x644722 ^ initGuards[0])) == 0)) {
                continue;
            }
            // loadAdAfterInit reads the ad back from the field that setAd filled one step earlier,
            // so that store has to come first; the load result arrives through onAdReady or one of
            // the onAdFailed overloads.
            InterstitialsAd.loadAdAfterInit(InterstitialsAd.getInitAd(this)); //加载广告资源
            if ((initGuards[1] < 0) || ((initGuards[1] % (0x3564b85 ^ initGuards[1])) != 0)) {
                return;
            }
        }
    }

    //播放视频
    public void showVideo() {
        // Requires init to have run, because loadAdNow and showAdNow call methods on the stored
        // ad. While the ready flag is false, each pass issues another load request, and the
        // showGuards[1] check decides whether to return after it.
        while (!videoSatae) {
            InterstitialsAd.loadAdNow(InterstitialsAd.getLoadAd(this));
            if ((showGuards[1] < 0) || ((showGuards[1] & (0x25c5ebb ^ showGuards[1])) != 0)) {
                return;
            }
        }
        // Reached only with videoSatae true; neither this method nor onAdShow or onAdClose clears
        // the flag, so a later call shows again without a new load unless onAdFailed(int, String)
        // has reset it.
        InterstitialsAd.showAdNow(InterstitialsAd.getShowAd(this));
        if (showGuards[0] >= 0) {
            while ((showGuards[0] % (0x23dc795 ^ showGuards[0])) <= 0) {
            }
        }
    }


    /**
     * Returns without doing anything when init has not stored an ad; otherwise the destroyFlags
     * check decides whether the destroy step is repeated.
     */
    public void onDestroy() {
        do {
            InterstitialVideoAd ad = InterstitialsAd.getDestroyAd(this);
            if (ad == null) {
                return;
            }
            InterstitialsAd.destroyAdNow(ad); //销毁广告
        } while ((destroyFlags[0] >= 0) && ((destroyFlags[0] & (0x4463566 ^ destroyFlags[0])) == 0));
    }

    @Override
    public void onAdFailed(final int code, final String msg) {
        // A failure that carries an error code clears the ready flag, so the next showVideo call
        // sends a load request instead of showing.
        videoSatae = false;
        String tag = InterstitialsAd.decodeFailTag(0x34, 0x42, -10036);
        // The log line is put together in this order: decoded intro text, the numeric code, a
        // decoded separator, then the SDK message. It is written with Log.d under a decoded tag.
        StringBuilder sb = InterstitialsAd.newBuilder();
        sb.append(InterstitialsAd.decodeFailIntro(0x42, 0x52, -12312));
        if (failCodeGuards[0] >= 0) {
            while ((failCodeGuards[0] & (0x2b05ac5 ^ failCodeGuards[0])) <= 0) {
            }
        }
        InterstitialsAd.appendCode(sb, code);
        int codeGuard = failCodeGuards[1];
        if (codeGuard >= 0) {
            int result;
            do {
                result = codeGuard % (0x1dc11e7 ^ codeGuard);
                codeGuard = 81571697;
            } while (result != 81571697);
        }
        InterstitialsAd.appendSegment(sb, InterstitialsAd.decodeFailSegment(0x52, 0x58, -10594));
        // A null msg is appended by StringBuilder as the four characters "null", so no check is
        // needed here.
        InterstitialsAd.appendMessage(sb, msg);
        if (failCodeGuards[3] >= 0) {
            while ((failCodeGuards[3] % (0x2ed96ed ^ failCodeGuards[3])) <= 0) {
            }
        }
        InterstitialsAd.logFailedCode(tag, InterstitialsAd.finishBuilder(sb));
        int logGuard = failCodeGuards[4];
        if (logGuard >= 0) {
            int result;
            do {
                result = logGuard & (0x3e352ff ^ logGuard);
                logGuard = 256;
            } while (result != 256);
        }
    }

    @Override
    public void onAdFailed(String msg) {
        // Builds a log line from a decoded prefix and the message; unlike the two-argument
        // overload it leaves videoSatae unchanged, so a failure reported here does not stop
        // showVideo from showing.
        while (true) {
            // Copied into a local so that the null replacement below affects only the logged text.
            String text = msg;
            String tag = InterstitialsAd.decodeFailSubjectTag(0x58, 0x66, -14786);
            StringBuilder sb = InterstitialsAd.newBuilderForFailure();
            sb.append(InterstitialsAd.decodeFailDetail(0x66, 0x78, -8689));
            if ((failGuards[0] >= 0) && ((failGuards[0] % (0x1e83b9 ^ failGuards[0])) == 1212231)) {
            }
            if (msg == null) {
                // StringDefaults supplies the text that replaces a null message.
                text = StringDefaults.nullText();
            }
            InterstitialsAd.appendFallback(sb, text);
            if ((failGuards[1] >= 0) && ((failGuards[1] & (0x11680b8 ^ failGuards[1])) == 0)) {
                continue;
            }
            InterstitialsAd.logFailedDetail(tag, InterstitialsAd.buildText(sb));
            if ((failGuards[2] < 0) || ((failGuards[2] & (0xee6810 ^ failGuards[2])) != 0)) {
                return;
            }
        }
    }

    @Override
    public void onAdReady() {
        // Setting the flag before logging means showVideo can show the ad as soon as this callback
        // has run.
        videoSatae = true;
        InterstitialsAd.logReady(InterstitialsAd.decodeReadyTag(0x78, 0x86, -9047), InterstitialsAd.decodeReadyMessage(0x86, 0x8f, -3912));
        if (readyFlags[0] >= 0) {
            while ((readyFlags[0] & (0x2e1965d ^ readyFlags[0])) <= 0) {
            }
        }
    }

    @Override
    public void onAdShow() {
        // Only logs; the ready flag stays as it was.
        InterstitialsAd.logShow(InterstitialsAd.decodeShowTag(0x8f, 0x9d, 25387), InterstitialsAd.decodeShowMessage(0x9d, 0xa5, 32549));
        int showGuard = showFlags[0];
        if (showGuard >= 0) {
            int result;
            do {
                result = showGuard & (0x2ea1223 ^ showGuard);
                showGuard = 17049752;
            } while (result != 17049752);
        }
    }

    @Override
    public void onAdClick() {
        // Only logs the click with a decoded tag and message; no state changes.
        InterstitialsAd.logClick(InterstitialsAd.decodeClickTag(0x6, 0x14, -5142), InterstitialsAd.decodeClickMessage(0x14, 0x1d, -869));
        if (clickGuards[0] >= 0) {
            while ((clickGuards[0] % (0x4ee5daf ^ clickGuards[0])) <= 0) {
            }
        }
    }

    @Override
    public void onAdClose() {
        // Only logs the close; mInterstitialAd and videoSatae are left as they were.
        InterstitialsAd.logClose(InterstitialsAd.decodeCloseTag(0x1d, 0x2b, 8587), InterstitialsAd.decodeCloseMessage(0x2b, 0x34, 5977));
        if (closeGuards[0] >= 0) {
            while ((closeGuards[0] & (0xede322 ^ closeGuards[0])) <= 0) {
            }
        }
    }

    @Override
    public void onVideoPlayComplete() {
        // Only logs completion with a decoded tag and message.
        InterstitialsAd.logPlayComplete(InterstitialsAd.decodePlayTag(0xa5, 0xb3, 8385), InterstitialsAd.decodePlayMessage(0xb3, 0xc6, 1939));
        if ((playCompleteGuards[0] >= 0) && ((playCompleteGuards[0] % (0x594da84 ^ playCompleteGuards[0])) == 10709779)) {
        }
    }

    /**
     * Builds a string of end minus start characters: each short at encryptedChars[start + i] is
     * widened to int, XORed with mask and cut back to a 16-bit char. For example, offsets 0x8f and
     * 0x9d give 157 − 143 = 14 characters. end below start throws NegativeArraySizeException, and
     * end past the table length throws ArrayIndexOutOfBoundsException.
     */
    private static String decryptString(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encryptedChars[start + i] ^ mask);
        }
        return charsToString(chars);
    }

    public static String charsToString(char[] chars) {
        return new String(chars);
    }

    /**
     * Each decode helper in this class forwards its arguments unchanged to decryptString; the
     * helpers differ only in the offsets and mask their callers pass.
     */
    public static String decodeTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static InterstitialsAd newInstance() {
        return new InterstitialsAd();
    }

    public static AppActivity getActivity() {
        return AppActivity.getInstance();
    }

    public static String buildText(StringBuilder sb) {
        return sb.toString();
    }

    /**
     * Each log helper returns Log.d's result, which is the number of bytes written.
     */
    public static int logFailedDetail(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeReadyTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static String decodeReadyMessage(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static int logReady(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeShowTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static String decodeShowMessage(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static int logShow(String tag, String message) {
        return Log.d(tag, message);
    }

    /**
     * getDestroyAd, getShowAd, getLoadAd and getInitAd all return the same mInterstitialAd field,
     * which stays null until init has called setAd.
     */
    public static InterstitialVideoAd getDestroyAd(InterstitialsAd instance) {
        return instance.mInterstitialAd;
    }

    public static void destroyAdNow(InterstitialVideoAd ad) {
        // Called only after onDestroy has checked the ad for null; the field is not cleared
        // afterwards.
        ad.destroyAd();
        if (destroyGuards[0] >= 0) {
            while ((destroyGuards[0] % (0x50a5411 ^ destroyGuards[0])) <= 0) {
            }
        }
    }

    public static String decodePlayTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static String decodePlayMessage(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static int logPlayComplete(String tag, String message) {
        return Log.d(tag, message);
    }

    public static InterstitialVideoAd getShowAd(InterstitialsAd instance) {
        return instance.mInterstitialAd;
    }

    /**
     * Calls showAd once per pass; whether another pass follows depends only on the showAdGuards
     * constant.
     */
    public static void showAdNow(InterstitialVideoAd ad) {
        do {
            ad.showAd();
        } while ((showAdGuards[0] >= 0) && ((showAdGuards[0] & (0x14b108c ^ showAdGuards[0])) == 0));
    }

    public static InterstitialVideoAd getLoadAd(InterstitialsAd instance) {
        return instance.mInterstitialAd;
    }

    public static void loadAdNow(InterstitialVideoAd ad) {
        // Called from showVideo each time the ready flag is false; the result comes back through
        // the listener callbacks, not through this method.
        ad.loadAd();
        int loadGuard = loadAdGuards[0];
        if (loadGuard >= 0) {
            int result;
            do {
                result = loadGuard & (0x3785b2b ^ loadGuard);
                loadGuard = 173184;
            } while (result != 173184);
        }
    }

    public static String decodeInitTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static void setAd(InterstitialVideoAd ad, InterstitialsAd instance) {
        // Replaces any earlier ad reference without calling destroyAd on it.
        instance.mInterstitialAd = ad;
    }

    public static InterstitialVideoAd getInitAd(InterstitialsAd instance) {
        return instance.mInterstitialAd;
    }

    public static void loadAdAfterInit(InterstitialVideoAd ad) {
        // Same loadAd call as loadAdNow, but reached from init right after the ad is created.
        ad.loadAd();
        int loadGuard = loadGuards[0];
        if (loadGuard >= 0) {
            int result;
            do {
                result = loadGuard % (0x36da681 ^ loadGuard);
                loadGuard = 85592993;
            } while (result != 85592993);
        }
    }

    public static String decodeClickTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static String decodeClickMessage(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static int logClick(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeCloseTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static String decodeCloseMessage(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static int logClose(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeFailTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    /**
     * Returns a new builder for each failure log line, so no text carries over from one callback
     * to the next.
     */
    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }

    public static String decodeFailIntro(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static StringBuilder appendIntro(StringBuilder sb, String text) {
        return sb.append(text);
    }

    public static StringBuilder appendCode(StringBuilder sb, int code) {
        // Appends the decimal form of the code, including a leading minus sign for negative
        // values, for example -1 becomes "-1".
        return sb.append(code);
    }

    public static String decodeFailSegment(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static StringBuilder appendSegment(StringBuilder sb, String text) {
        return sb.append(text);
    }

    public static StringBuilder appendMessage(StringBuilder sb, String message) {
        return sb.append(message);
    }

    public static String finishBuilder(StringBuilder sb) {
        return sb.toString();
    }

    public static int logFailedCode(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeFailSubjectTag(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static StringBuilder newBuilderForFailure() {
        return new StringBuilder();
    }

    public static String decodeFailDetail(int start, int end, int mask) {
        return decryptString(start, end, mask);
    }

    public static StringBuilder appendDetail(StringBuilder sb, String text) {
        return sb.append(text);
    }

    public static StringBuilder appendFallback(StringBuilder sb, String text) {
        // Used by the single-argument onAdFailed after any null message has already been replaced.
        return sb.append(text);
    }
}
