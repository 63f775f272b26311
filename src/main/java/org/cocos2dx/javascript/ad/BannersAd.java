/*
 * Manages a banner from the ad SDK's BannerAd for the game activity. init finds the banner
 * container, creates and loads a BannerAd, and registers this object as its listener. showBanner
 * and hideBanner post BannerShowTask and BannerHideTask to the UI thread, and hiding re-runs init
 * so a new banner is loaded. Listener callbacks log, report show and click events through
 * AppActivity.trackEvent, and clear the container on close or string-error failure. Log tags,
 * messages, event names and the placement id are rebuilt at run time by decrypt from slices of one
 * short table.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.mmhy.nn.yh.nearme.gamecenter.R;

import org.cocos2dx.javascript.AppActivity;

public class BannersAd implements IBannerAdListener {
    /**
     * Filled once by the static block at class load from an eight-entry slice of encodedStrings.
     */
    private static String TAG;
    /**
     * Package access lets the two task classes read and write it: onAdShow sets it true and the
     * hide task sets it false. As a result, BannerShowTask reports a show only on the first
     * visible show after each hide.
     */
    static boolean bannerShow;
    /**
     * Null until init runs; each init, including the one every hide triggers, replaces it with a
     * newly created BannerAd.
     */
    private BannerAd mBannerAd;
    private FrameLayout mAdContainer;
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static BannersAd mInstace;

    public static BannersAd getInstance() {
        if (mInstace == null) {
            mInstace = new BannersAd();
        }
        return mInstace;
    }

    public void init() {
        // Needs AppActivity.mActivity to be set and its layout to contain banner_container;
        // otherwise findViewById returns null and the next visibility call throws.
        this.mAdContainer = (FrameLayout) findActivityView(AppActivity.mActivity, R.id.banner_container);
        // The container stays hidden until showBanner makes it visible.
        setContainerVisibility(this.mAdContainer, View.GONE);
        // decodePlacementId(0, 6, ...) yields a six-character id built from table entries 0
        // through 5.
        this.mBannerAd = new BannerAd(getActivity(), decodePlacementId(0, 6, 25984));
        // The BannerAd goes through StringBuilder.append(Object), so its toString text ends the
        // debug line.
        logDebug(decodeLogTag(6, 14, 32756), buildString(appendObject(appendText(newStringBuilder(), decodeLogMessage(14, 25, 25636)), mBannerAd)));
        // The listener is attached before loadAd below, so every load result is routed to this
        // object's callbacks.
        setAdListener(this.mBannerAd, this);
        View adView = getAdView(this.mBannerAd);
        // A null adView is appended as the text null rather than throwing.
        logInitDebug(decodeInitLogTag(25, 33, 29813), buildMessageString(appendMessageObject(appendMessageText(newMessageBuilder(), decodeInitLogMessage(33, 41, 32651)), adView)));
        // When getAdView returns null nothing is attached, yet loadAd still runs.
        if (adView != null) {
            addContainerView(this.mAdContainer, adView);
        }
        loadAd(this.mBannerAd);
    }

    public void onDestroy() {
        // Returns early when init never ran, since mBannerAd is still null then.
        if (this.mBannerAd == null) {
            return;
        }
        destroyAd(this.mBannerAd);
    }

    public void showBanner() {
        // View visibility must change on the UI thread, and runOnUiThread runs the task at once if
        // already there or posts it otherwise.
        runOnUiThreadLoop(AppActivity.mActivity, newShowRunnable(this));
    }

    public void hideBanner() {
        // Beyond hiding, the posted task re-runs init on the UI thread, so a new banner starts
        // loading behind the hidden container.
        postToUiThread(AppActivity.mActivity, newHideRunnable(this));
    }

    @Override
    public void onAdReady() {
        // Only logs; readiness alone neither shows the container nor touches bannerShow.
        logReady(decodeReadyLogTag(150, 158, -3918), decodeReadyLogMessage(158, 181, -8546));
    }

    @Override
    public void onAdShow() {
        // Called both by the SDK as listener and by BannerShowTask; setting the flag stops the
        // task from reporting the same show again until a hide resets it.
        bannerShow = true;
        // The event name comes from the table, while its value comes from AdStrings.
        trackShowEvent(AppActivity.mActivity, decodeShowEventName(181, 187, 27529), AdStrings.showEventValue());
        logShow(decodeShowLogTag(187, 195, 28894), decodeShowLogMessage(195, 215, 31284));
    }

    @Override
    public void onAdFailed(String error) {
        // A null error is swapped for AdStrings.missingErrorText before appending, so the failure
        // line carries that text instead of null.
        logFailedString(decodeFailedStringLogTag(124, 132, -12062), buildFailString(appendFailDetail(appendFailText(newFailBuilder(), decodeFailedStringPrefix(132, 150, -9725)), error == null ? AdStrings.missingErrorText() : error)));
        // Drops the ad view init attached; the container's visibility is left unchanged, so a
        // shown banner area stays visible but empty.
        removeAllViewsAfterFail(this.mAdContainer);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        // Unlike the string overload, this one ignores code and msg and leaves the container's
        // views in place.
        logFail(decodeFailLogTag(107, 115, -14247), decodeFailLogMessage(115, 124, -4335));
    }

    @Override
    public void onAdClick() {
        // Uses the same trackEvent path as onAdShow, with its own table-decoded name and an
        // AdStrings value.
        trackClickEvent(AppActivity.mActivity, decodeClickEventName(41, 47, -5725), AdStrings.clickEventValue());
        logClick(decodeClickLogTag(47, 55, -1992), decodeClickLogMessage(55, 76, -1114));
    }

    @Override
    public void onAdClose() {
        logClose(decodeCloseLogTag(76, 84, 405), decodeCloseLogMessage(84, 107, 6268));
        // Nothing re-adds an ad view until the next init, which the next hideBanner triggers.
        removeAllViews(this.mAdContainer);
    }

    public static void setContainerVisibility(FrameLayout frameLayout, int visibility) {
        frameLayout.setVisibility(visibility);
    }

    public static AppActivity getActivity() {
        return AppActivity.getInstance();
    }

    public static String decodePlacementId(int start, int end, int key) {
        // Each decode wrapper forwards its slice bounds and key unchanged to decrypt; the pair of
        // bounds must match one encoded string exactly.
        return BannersAd.decrypt(start, end, key);
    }

    public static void setBannerAd(BannerAd bannerAd, BannersAd ad) {
        // Replaces the BannerAd without attaching a listener or loading it, unlike init.
        ad.mBannerAd = bannerAd;
    }

    public static String decodeLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static String decodeLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder appendText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static BannerAd getBannerAd(BannersAd ad) {
        return ad.mBannerAd;
    }

    public static StringBuilder appendObject(StringBuilder builder, Object value) {
        return builder.append(value);
    }

    public static String buildString(StringBuilder builder) {
        return builder.toString();
    }

    public static int logDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static BannerAd getBannerAdForListener(BannersAd ad) {
        return ad.mBannerAd;
    }

    public static void setAdListener(BannerAd bannerAd, IBannerAdListener listener) {
        bannerAd.setAdListener(listener);
    }

    public static BannerAd getBannerAdForView(BannersAd ad) {
        return ad.mBannerAd;
    }

    public static View getAdView(BannerAd bannerAd) {
        return bannerAd.getAdView();
    }

    public static String decodeInitLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder newMessageBuilder() {
        return new StringBuilder();
    }

    public static String decodeInitLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder appendMessageText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendMessageObject(StringBuilder builder, Object value) {
        return builder.append(value);
    }

    public static String buildMessageString(StringBuilder builder) {
        return builder.toString();
    }

    public static int logInitDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static FrameLayout getAdContainerForInit(BannersAd ad) {
        return ad.mAdContainer;
    }

    public static FrameLayout getAdContainer(BannersAd ad) {
        return ad.mAdContainer;
    }

    public static void addContainerView(FrameLayout frameLayout, View child) {
        frameLayout.addView(child);
    }

    public static void loadAd(BannerAd bannerAd) {
        bannerAd.loadAd();
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    public static FrameLayout getAdContainerForHide(BannersAd ad) {
        return ad.mAdContainer;
    }

    public static BannersAd createInstance() {
        // Builds an instance outside the singleton; its container and BannerAd stay null until
        // init runs on it.
        return new BannersAd();
    }

    public static void postToUiThread(AppActivity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public static View findActivityView(AppActivity activity, int id) {
        return activity.findViewById(id);
    }

    public static void setAdContainer(FrameLayout container, BannersAd ad) {
        // Sets the container directly; the tasks and callbacks then act on this layout instead of
        // the one init looks up.
        ad.mAdContainer = container;
    }

    public static String decodeReadyLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static String decodeReadyLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static int logReady(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeShowEventName(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static void trackShowEvent(AppActivity activity, String event, String value) {
        activity.trackEvent(event, value);
    }

    public static String decodeShowLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static String decodeShowLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static int logShow(String tag, String message) {
        return Log.d(tag, message);
    }

    public static FrameLayout getAdContainerForFail(BannersAd ad) {
        return ad.mAdContainer;
    }

    public static String decodeFailedStringLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder newFailBuilder() {
        return new StringBuilder();
    }

    public static String decodeFailedStringPrefix(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static StringBuilder appendFailText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendFailDetail(StringBuilder builder, String detail) {
        return builder.append(detail);
    }

    public static String buildFailString(StringBuilder builder) {
        return builder.toString();
    }

    public static int logFailedString(String tag, String message) {
        return Log.d(tag, message);
    }

    public static void removeAllViewsAfterFail(FrameLayout container) {
        container.removeAllViews();
    }

    public static String decodeFailLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static String decodeFailLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static int logFail(String tag, String message) {
        return Log.d(tag, message);
    }

    public static String decodeClickEventName(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static void trackClickEvent(AppActivity activity, String event, String value) {
        activity.trackEvent(event, value);
    }

    public static String decodeClickLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static String decodeClickLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static int logClick(String tag, String message) {
        return Log.d(tag, message);
    }

    public static FrameLayout getAdContainerForClose(BannersAd ad) {
        return ad.mAdContainer;
    }

    public static String decodeCloseLogTag(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static String decodeCloseLogMessage(int start, int end, int key) {
        return BannersAd.decrypt(start, end, key);
    }

    public static int logClose(String tag, String message) {
        return Log.d(tag, message);
    }

    public static void removeAllViews(FrameLayout container) {
        container.removeAllViews();
    }

    public static BannerAd getBannerAdForLoad(BannersAd ad) {
        return ad.mBannerAd;
    }

    public static BannerAd getBannerAdForDestroy(BannersAd ad) {
        return ad.mBannerAd;
    }

    public static void destroyAd(BannerAd bannerAd) {
        bannerAd.destroyAd();
    }

    public static BannerShowTask newShowRunnable(BannersAd ad) {
        return new BannerShowTask(ad);
    }

    public static BannerHideTask newHideRunnable(BannersAd ad) {
        return new BannerHideTask(ad);
    }

    public static void runOnUiThreadLoop(AppActivity activity, Runnable runnable) {
        // Same call as postToUiThread; showBanner goes through this one and hideBanner through the
        // other.
        activity.runOnUiThread(runnable);
    }

    // Decodes encodedStrings[start..end) by XOR-ing each entry with the same key.
    private static String decrypt(int start, int end, int key) {
        // The result length is end minus start: for start 6 and end 14, eight chars come from
        // entries 6 through 13. An end below start makes the array size negative and throws, and a
        // slice past the table's end throws ArrayIndexOutOfBoundsException.
        int l = end - start;
        char[] arr = new char[l];
        int i = 0;
        while (i < l) {
            // The short is widened to int, XOR-ed with the key, and the char cast keeps the low 16
            // bits. Negative shorts and keys therefore still land in the char range.
            arr[i] = (char)(key ^ encodedStrings[start + i]);
            i = i + 1;
        }
        return new String(arr, 0, l);
    }

    public static String decodeTag(int start, int end, int key) {
        return BannersAd.decrypt(start,end,key);
    }
    /**
     * Slices are stored back to back, each read with its own key. Editing one string means
     * re-encoding its slice, and a length change shifts the start and end of every later slice.
     */
    private static short[] encodedStrings = (short[])new short[]{26035, 26032, 26033, 26037, 26033, 26036, 32694, 32661, 32666, 32666, 32657, 32646, 32693, 32656, 25673, 25702, 25669, 25674, 25674, 25665, 25686, 25701, 25664, 25723, 25723, 29751, 29716, 29723, 29723, 29712, 29703, 29748, 29713, 32746, 32751, 32733, 32738, 32750, 32764, 32724, 32724, -5695, -5670, -5696, -5695, -5669, -5688, -1926, -1959, -1962, -1962, -1955, -1974, -1927, -1956, -1079, -1080, -1049, -1086, -1051, -1078, -1073, -1083, -1075, -1031, -1031, -1084, -1081, -1080, -1080, -1085, -1068, 29453, -29921, -21923, 1191, 471, 500, 507, 507, 496, 487, 468, 497, 6163, 6162, 6205, 6168, 6207, 6160, 6163, 6159, 6169, 6179, 6179, 6174, 6173, 6162, 6162, 6169, 6158, 17923, 19510, -28457, 18703, -29295, -6275, -14309, -14280, -14281, -14281, -14276, -14293, -14312, -14275, -4226, -4225, -4272, -4235, -4270, -4227, -4226, -4254, -4236, -12128, -12157, -12148, -12148, -12153, -12144, -12125, -12154, -9620, -9619, -9662, -9625, -9659, -9630, -9622, -9617, -9626, -9625, -9671, -9626, -9615, -9615, -9650, -9616, -9628, -9666, -3856, -3885, -3876, -3876, -3881, -3904, -3853, -3882, -8463, -8464, -8481, -8454, -8500, -8453, -8449, -8454, -8473, -8511, -8511, -8511, -8452, -8449, -8464, -8464, -8453, -8468, -29634, 20963, -17266, -29695, 8607, 27633, 27622, 27627, 27635, 27635, 27631, 28828, 28863, 28848, 28848, 28859, 28844, 28831, 28858, 31323, 31322, 31349, 31312, 31335, 31324, 31323, 31299, 31339, 31339, 31318, 31317, 31322, 31322, 31313, 31302, 9291, 11902, 9825, 782, 23043, 23072, 23087, 23087, 23076, 23091, 23040, 23077};

    static {
        // Static initialisers run in textual order, and this block follows the array's
        // declaration, so encodedStrings is already assigned here. Placed above it, decrypt would
        // read a null array.
        TAG = decodeTag(215, 223, 23105);
    }
}
