/*
 * Wraps a rewarded video ad from the HeyTap mobile ads library and relays its results to the
 * game's script side. A lazily created singleton loads an ad into the static mRewardVideoAd,
 * destroying any earlier ad first, and registers itself as that ad's listener. The reward and
 * close callbacks send a step number (1 or 2) through sendReward, which queues a SendRewardTask on
 * the activity's GL thread, and they reload the ad if it is no longer ready. The other callbacks
 * only log or report tracking events. Every tag, message, ad unit id and event key is built at run
 * time by XOR-decoding a slice of stringTable.
 */
package org.cocos2dx.javascript.ad;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.io.PrintStream;

import org.cocos2dx.javascript.AppActivity;

public class RewardVideo implements IRewardVideoAdListener {
    /**
     * Holds the encoded characters of every string the class uses, packed back to back. Each
     * getter passes a [begin, end) slice and its own key, so the slice bounds in every call must
     * keep matching the layout of this array.
     */
    private static short[] stringTable = {25063, 25064, 25058, 25076, 25065, 25071, 25058, 25003, 24998, 25072, 25071, 25058,
            25059, 25065, 24998, 25077, 25059, 25064, 25058, 25044, 25059, 25073, 25063, 25076, 25058, 24999, 23313,
            23314, 23315, 23319, 23314, 23319, 31251, 31268, 31286, 31264, 31283, 31269, 31255, 31272, 31269, 31268,
            31278, 13131, -4458, 16276, 13729, -129, -131, -136, -154, -195, -197, -881, -840, -854, -836, -849, -839,
            -885, -844, -839, -840, -846, 24975, 28888, -18890, -17405, 24802, -26384, -17998, 5957, -18662, -17916,
            -29468, -29321, 26514, -18705, -6039, -6028, -6039, -67, -31153, -6120, -6097, -6083, -6101, -6088, -6098,
            -6116, -6109, -6098, -6097, -6107, 25198, -31269, 24671, 28936, -18458, -16941, -20312, 25788, -5705, -5703,
            -5638, -5642, -5635, -5636, -5725, -9682, -9617, -9615, -9627, -9672, -8575, -8522, -8540, -8526, -8543,
            -8521, -8571, -8518, -8521, -8522, -8516, 17659, 21932, -27838, -26249, 18688, -26099, 21832, -25522, 22736,
            3972, 4019, 4001, 4023, 4004, 4018, 3968, 4031, 4018, 4019, 4025, -31248, -27481, 21065, 22652, -30709,
            23302, -27581, 28261, 21302, -11259, -11169, -11177, -11241, -11257, -11253, -12614, -12659, -12641, -12663,
            -12646, -12660, -12610, -12671, -12660, -12659, -12665, 22906, 18477, -28989, -31498, 22551, -32305, 17745,
            9619, 9636, 9654, 9632, 9651, 9637, 9623, 9640, 9637, 9636, 9646, -25182, -29451, 18971, 16430, 28873,
            29018, 20456, 30324, -10724, -10709, -10695, -10705, -10692, -10710, -10728, -10713, -10710, -10709, -10719,
            21514, 17757, -18079, -18190, 18645, 22051, 8896, 18645, 22051, -28115, -16989, -8719, -20242, -20263,
            -20277, -20259, -20274, -20264, -20246, -20267, -20264, -20263, -20269, 7152, 2727, -13002, -13315, -2405,
            -2296, 17112, 26980, 18373, -27511, 18368, 32348, 20387, 21161, -24581, 20378, 21068, 30573, 19713, -28299,
            17729, 29047, 31606, 21334, 28743, 23547, 30042, -23018, 30047, 19651, 24170, 32552, 19584, 29139, 32060,
            24630, -21148, 32005, 24787, 17906, 32670, -23574, 30686, 17384, 18921, 25033, 28406, 32673, -31843, -32242,
            -17220, -31456, -19233, -22059, 25735, -19226, -22224, -29679, -18819, 27145, -16835, -30197, -32758,
            -22486, -8770, -7134, -14135, -11117, -18893, -6561, -11346, -7134, -11091, 1413, -10780, -14286, -4845,
            -10369, 2827, -8385, -5367, -7928, -14040, 22366, 22377, 22395, 22381, 22398, 22376, 22362, 22373, 22376,
            22377, 22371};
    /**
     * Static initializers run in textual order, so stringTable must stay declared above these
     * fields or decodeChars would read a null array during class loading. Here the slice 314 to
     * 325 yields an 11-character tag.
     */
    public static String TAG = getTag(314, 325, 22284);
    /**
     * Each range decodes to end - begin characters: 18 here, 22 for the launch tips and 18 for the
     * install tips.
     */
    public static String REWARD_SCENE_PLAY_COMPLETE_TIPS = getPlayCompleteTips(277, 295, -6352);
    public static String REWARD_SCENE_LAUNCH_APP_TIPS = getLaunchAppTips(255, 277, 11987);
    public static String REWARD_SCENE_INSTALL_COMPLETE_TIPS = getInstallCompleteTips(237, 255, 7244);

    /**
     * Stays null until the first loadVideo. onReward, onVideoPlayClose and destroyVideo call into
     * it directly, so loadVideo must have run before any of them.
     */
    public static RewardVideoAd mRewardVideoAd = null;
    /**
     * Set by each loadVideo call; the reload in onReward and onVideoPlayClose reuses context, so
     * it holds whatever context was passed to the most recent load.
     */
    public static AppActivity activity;
    public static Context context;
    public static String mRewardTips;
    public static String type;
    /**
     * Decodes the slice 295 to 314, giving 19 characters.
     */
    public static String REWARD_TOAST_TEXT = getRewardToastText(295, 314, -31182);
    private static RewardVideo mInstace;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RewardVideo getInstance() {
        if (mInstace == null) {
            mInstace = newInstance();
        }
        return mInstace;
    }

    /**
     * mContext must be an AppActivity, because the cast in the first line fails for any other
     * Context. Destroying the previous ad before replacing it leaves at most one live ad held in
     * mRewardVideoAd. The ad itself is built with AppActivity.getInstance(), not with mContext.
     * The closing log runs as soon as the request is issued; the outcome arrives later through
     * onAdSuccess or onAdFailed.
     */
    public void loadVideo(Context mContext) {
        activity = (AppActivity) mContext;
        context = mContext;
        if (mRewardVideoAd != null) {
            destroyRewardAd(mRewardVideoAd);
        }
        // The ad unit id is the 6-character slice 26 to 32.
        mRewardVideoAd = new RewardVideoAd(getActivityInstance(), getAdUnitId(26, 32, 23330), this);
        // Sets a fetch timeout of 3000 ms, that is, three seconds.
        RewardVideoAdParams rewardVideoAdParams = buildParams(newParamsBuilder().setFetchTimeout(3000L));
        loadRewardAd(mRewardVideoAd, rewardVideoAdParams);
        logDebug(getLoadVideoTag(32, 43, 31297), getLoadVideoMessage(43, 47, 25067));
    }
    /**
     * adType is not read. The call sends step 1 to the script side directly, the same step that
     * onReward sends.
     */
    public void playVideo(String adType) {
        playRewardStep(1);
    }

    public static void playRewardStep(int args) {
        sendReward(args);
    }

    /**
     * Script evaluation is handed to the GL thread through runOnGLThread rather than run on the
     * caller's thread. The stdout line is printed right away, before the queued task runs.
     */
    public static void sendReward(final int value) {
        runOnGlThread(AppActivity.mActivity, createCallback(value));
        printLine(System.out, getPrintText(0, 26, 24966));
    }

    /**
     * Destroys the current ad without clearing the field, so a later isReady call still reaches
     * the destroyed object.
     */
    public void destroyVideo() {
        destroyRewardAd(mRewardVideoAd);
    }

    @Override
    public void onReward(Object... objects) {
        // Sends step 1 first. If the ad can no longer be shown, loadVideo then requests a fresh
        // one using the stored context.
        triggerRewardOnce(1);
        if (!isRewardAdReady(mRewardVideoAd)) {
            //广告未就绪时重新加载
            reloadVideoOnReward(this, context);
        }
    }

    @Override
    public void onVideoPlayComplete() {
        // Only logs; the reward itself is sent from onReward, not here.
        logVideoCompleteDebug(getCompleteTag(178, 189, 9665), getCompleteMessage(189, 197, 5220));
    }

    @Override
    public void onVideoPlayError(String s) {
        // The logged text is the decoded prefix followed by the SDK's error string unchanged; a
        // null s appends the text "null".
        StringBuilder stringBuilder = newErrorBuilder();
        appendErrorPrefix(stringBuilder, getErrorPrefix(208, 220, -8756));
        appendErrorMessage(stringBuilder, s);
        logVideoErrorDebug(getErrorTag(197, 208, -10674), buildErrorMessage(stringBuilder));
    }

    @Override
    public void onVideoPlayStart() {
        // Only logs; no state changes when playback starts.
        logVideoStartDebug(getPlayStartTag(220, 231, -20292), getPlayStartMessage(231, 237, -28106));
    }

    @Override
    public void onVideoPlayClose(long showTime) {
        // Sends step 2 whatever showTime is, so a fully watched ad sends 1 from onReward and then
        // 2 here. The reload check follows the same pattern as onReward.
        triggerRewardOnClose(2);
        if (!isVideoReady(mRewardVideoAd)) {
            reloadVideoOnClose(this, context);
        }
        // The event key is the 6-character slice 154 to 160, reported together with the value from
        // AdTrackValues.closeValue().
        String eventKey = getCloseEventKey(154, 160, -11162);
        String closeValue = AdTrackValues.closeValue();
        trackVideoCloseEvent(AppActivity.mActivity, eventKey, closeValue);
        logVideoCloseDebug(getCloseTag(160, 171, -12568), getCloseMessage(171, 178, -12100));
    }

    @Override
    public void onAdClick(long showTime) {
        // Reports the click event before logging. The log message is prefix + showTime + suffix,
        // so a showTime of 1500 gives the prefix, then "1500", then the 2-character suffix.
        trackAppEvent(AppActivity.mActivity, getClickTrackName(47, 53, -248), AdTrackValues.clickValue());
        StringBuilder stringBuilder = newStringBuilder();
        appendToBuilder(stringBuilder, getClickLogPrefix(64, 81, -6071));
        stringBuilder.append(showTime);
        appendClickSuffix(stringBuilder, getClickLogSuffix(81, 83, -99));
        logClickDebug(getClickEventKey(53, 64, -803), buildClickMessage(stringBuilder));
    }

    /**
     * This deprecated overload does nothing; failures are handled in the two-argument version.
     */
    @Override
    @Deprecated
    public void onAdFailed(String j) {
    }

    @Override
    public void onAdFailed(int s, String j) {
        // Builds prefix, code, detail text and SDK message in that order, so code 40 with message
        // m logs as prefix + "40" + detail + m. No reload is attempted here.
        StringBuilder stringBuilder = newFailBuilder();
        appendFailPrefix(stringBuilder, getFailPrefix(94, 109, -5735));
        appendFailCode(stringBuilder, s);
        appendFailDetail(stringBuilder, getFailDetailText(109, 114, -9726));
        appendFailMessage(stringBuilder, j);
        logFailDebug(getFailTag(83, 94, -6070), buildFailMessage(stringBuilder));
    }

    @Override
    public void onLandingPageClose() {
        logLandingCloseDebug(getLandingCloseTag(114, 125, -8493), getLandingCloseMessage(125, 134, -12995));
    }

    @Override
    public void onLandingPageOpen() {
        logLandingOpenDebug(getLandingOpenTag(134, 145, 4054), getLandingOpenMessage(145, 154, 3126));
    }

    /**
     * Left empty; the rest of the class checks readiness through isReady instead of recording
     * success here.
     */
    @Override
    public void onAdSuccess() {
    }

    public static String getRewardToastText(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static RewardVideo newInstance() {
        return new RewardVideo();
    }

    /**
     * The returned task captures value, which it later formats into the script it evaluates.
     */
    public static SendRewardTask createCallback(final int value) {
        return new SendRewardTask(value);
    }

    /**
     * Cocos2d-x runs the runnable later on its GL thread, not at the time of this call.
     */
    public static void runOnGlThread(AppActivity activity, Runnable runnable) {
        activity.runOnGLThread(runnable);
    }

    public static void printLine(PrintStream out, String text) {
        out.println(text);
    }

    public static void destroyRewardAd(RewardVideoAd ad) {
        ad.destroyAd();
    }

    public static AppActivity getActivityInstance() {
        return AppActivity.getInstance();
    }

    public static RewardVideoAdParams.Builder newParamsBuilder() {
        return new RewardVideoAdParams.Builder();
    }

    public static RewardVideoAdParams buildParams(RewardVideoAdParams.Builder builder) {
        return builder.build();
    }

    public static void loadRewardAd(RewardVideoAd ad, RewardVideoAdParams params) {
        ad.loadAd(params);
    }

    /**
     * Log.d returns the number of bytes written; every caller in this class ignores it.
     */
    public static int logDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static void trackAppEvent(AppActivity activity, String event, String value) {
        activity.trackEvent(event, value);
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder appendToBuilder(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static StringBuilder appendClickSuffix(StringBuilder builder, String value) {
        return builder.append(value);
    }

    /**
     * Same check as isVideoReady; one serves onReward and the other onVideoPlayClose.
     */
    public static boolean isRewardAdReady(RewardVideoAd ad) {
        return ad.isReady();
    }

    /**
     * Calls loadVideo again, which destroys the current ad before requesting a new one.
     */
    public static void reloadVideoOnReward(RewardVideo video, Context context) {
        video.loadVideo(context);
    }

    public static boolean isVideoReady(RewardVideoAd ad) {
        return ad.isReady();
    }

    public static void reloadVideoOnClose(RewardVideo video, Context context) {
        video.loadVideo(context);
    }

    public static void trackVideoCloseEvent(AppActivity activity, String event, String value) {
        activity.trackEvent(event, value);
    }

    public static int logVideoCloseDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int logVideoCompleteDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static StringBuilder newErrorBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder appendErrorPrefix(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static StringBuilder appendErrorMessage(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static String buildErrorMessage(StringBuilder builder) {
        return builder.toString();
    }

    public static int logVideoErrorDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int logVideoStartDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String buildClickMessage(StringBuilder builder) {
        return builder.toString();
    }

    public static int logClickDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static StringBuilder newFailBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder appendFailPrefix(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static StringBuilder appendFailCode(StringBuilder builder, int code) {
        return builder.append(code);
    }

    public static StringBuilder appendFailDetail(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static StringBuilder appendFailMessage(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static String buildFailMessage(StringBuilder builder) {
        return builder.toString();
    }

    public static int logFailDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int logLandingCloseDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int logLandingOpenDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    /**
     * Both trigger methods just pass the step on to sendReward; the step number is the only thing
     * that tells the script side which event occurred.
     */
    public static void triggerRewardOnce(int step) {
        sendReward(step);
    }

    public static void triggerRewardOnClose(int step) {
        sendReward(step);
    }

    // 用key异或解码stringTable中[begin, end)段的字符
    private static String decodeChars(int begin, int end, int key) {
        // The result has end - begin characters, so begin must not exceed end and end must not
        // exceed stringTable.length, or the array allocation or indexing throws. Each short is
        // sign-extended to int and XORed with key, and the char cast keeps only the low 16 bits: a
        // short of -1 (0xFFFF) XOR key 1 gives int -2, which becomes char 0xFFFE.
        char[] chars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            chars[i] = (char) (stringTable[begin + i] ^ key);
        }
        return charsToString(chars);
    }

    public static String getPlayCompleteTips(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLaunchAppTips(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getInstallCompleteTips(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    /**
     * Copies the decoded array into a new String; the array is not kept afterward.
     */
    public static String charsToString(char[] chars) {
        return new String(chars);
    }

    /**
     * Every getter from here down forwards to decodeChars; they differ only in the slice and key
     * their callers pass.
     */
    public static String getAdUnitId(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLoadVideoTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLoadVideoMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getClickTrackName(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getClickEventKey(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getClickLogPrefix(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getClickLogSuffix(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getFailTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getFailPrefix(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getFailDetailText(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLandingCloseTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLandingCloseMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLandingOpenTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getLandingOpenMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getCloseEventKey(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getCloseTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getCloseMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getCompleteTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getCompleteMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getErrorTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getErrorPrefix(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getPlayStartTag(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getPlayStartMessage(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }

    public static String getPrintText(int begin, int end, int key) {
        return decodeChars(begin, end, key);
    }
}
