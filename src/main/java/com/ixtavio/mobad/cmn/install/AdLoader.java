/*
 * Singleton that requests ads for a position id and delivers either a picked material or an error
 * code to a LoadCallback. Both request methods first call checkCanRequest, which fails fast when
 * the network is down or the position's throttle interval has not elapsed. They then stamp the
 * position in the shared ThrottleGate, build an AdRequest through AdUtils and hand it to a new
 * AdRequester. The inner RequestCallback updates the throttle interval from the server delay,
 * picks a material on code 10000 and maps a failed pick to 10401 or -1. The two entry points
 * differ only in origin id and cache use.
 */
package com.ixtavio.mobad.cmn.install;

import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.model.callback.RequestCallback;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.request.AdRequest;
import com.ixtavio.mobad.model.track.AdRequester;
import com.ixtavio.mobad.model.util.MaterialChecker;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.model.util.ThrottleGate;

public class AdLoader {

    /**
     * Empty tag passed to every log call here; it is package-visible and not final, so other code
     * in the package can change it.
     */
    static String logTag = "";

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * constructed loader.
     */
    private static volatile AdLoader instance;
    /**
     * Encoded character table read by decode; all slices used fall within its 69 entries.
     */
    private static short[] encodedChars = new short[69];
    /**
     * Stays at the default 0.
     */
    public static int MODE_UNSPECIFIED;
    public static int MODE_PRIORITY = 1;
    public static int MODE_NORMAL = 2;
    public static int MODE_CACHE = 3;
    
    private AdLoader() {
    }

    /**
     * The unsynchronized check keeps later calls lock-free; the second check inside the lock stops
     * two threads that both saw null from creating two loaders.
     */
    public static AdLoader getInstance() {
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Per-position throttle kept across calls through the singleton: markTime records each request
     * and setInterval takes the server's delay.
     */
    ThrottleGate recorder = new ThrottleGate();

    /**
     * Rejections from checkCanRequest reach onFailure with null data; results from the requester
     * reach exactly one of the two methods per onResult call.
     */
    public interface LoadCallback {
        void onSuccess(int modeCode, MaterialPicker.Selection selection);

        void onFailure(int errorCode, String errorMsg, AdData data);
    }

    /**
     * @param adPosId   广告位Id
     * @param reqExtra  自定义参数
     * @param adCount   请求广告数量
     * @param validMode 为 MODE_UNSPECIFIED 或 MODE_PRIORITY 时指定请求模式
     */
    public final void requestAd(final Context context, final String adPosId, final String reqExtra, final int adCount, AdModelConfig modelConf, final LoadCallback callback, int validMode) {
        LoganLogger.debug(logTag, decode(48, 55, 2508));

        // A rejected request reports through callback and returns before markTime, so the
        // rejection does not restart the throttle.
        if (!checkCanRequest(adPosId, callback)) {
            return;
        }

        // The time is stamped before sending, so the interval is counted from the request, not
        // from its result.
        recorder.markTime(adPosId);

        final long now = SystemClock.elapsedRealtime();
        LoganLogger.debug(logTag, decode(55, 69, 437) + now);

        // 请求回调
        final RequestCallback innerAdCallback = new RequestCallback() {
            @Override
            public final void onResult(int code, String msg, AdData adData, Object... args) {
                // A positive server delay becomes the position's throttle interval in
                // milliseconds; for example 30 seconds gives 30000. Null data or a delay of zero
                // or less keeps the previous interval.
                if (adData != null && adData.getDelaySeconds() > 0) {
                    final int interval = adData.getDelaySeconds() * 1000;
                    LoganLogger.debug(logTag, decode(0, 17, 2394) + interval);
                    recorder.setInterval(adPosId, interval);
                }

                long elpasedRealTime = SystemClock.elapsedRealtime();


                // 10000 is the success code; 10000 with null adData takes the failure branch and
                // is passed on with code 10000.
                if (10000 == code && adData != null) {
                    // 选择一个素材
                    MaterialPicker.Selection selection = MaterialPicker.pickMaterial(adData);
                    // 如果没选择中
                    if (selection == null) {
                        int errorCode;
                        String errorMsg;
                        // 看看是否是已经准备好
                        if (MaterialChecker.isReady(context, adData)) {
                            errorCode = 10401;
                            errorMsg = AdErrorMessages.getMessage(errorCode);
                        } else {
                            errorCode = -1;
                            errorMsg = AdErrorMessages.getMessage(errorCode);
                        }
                        // 回调失败
                        callback.onFailure(errorCode, errorMsg, adData);
                        // Returning here keeps onSuccess from also firing after a failure.
                        return;
                    }

                    // 回调成功
                    callback.onSuccess(adData.getModeCode(), selection);

                } else {
                    LoganLogger.info(logTag, decode(17, 22, 4296) + code + decode(22, 27, 5675) + (msg == null ? "" : msg));
                    callback.onFailure(code, msg, adData);
                }
            }
        };

        // This path always uses origin id 4; requestAdForSlot passes the caller's originId
        // instead.
        AdRequest request = AdUtils.createRequest(context, adPosId, 4, reqExtra);

        boolean needCache;
        // Modes other than 0 or 1, such as MODE_NORMAL 2 or MODE_CACHE 3, ask the requester to use
        // its cache and leave the request mode unset. MODE_PRIORITY 1 sets request mode 2, and
        // MODE_UNSPECIFIED 0 sets request mode 1, both without cache.
        if (validMode != MODE_UNSPECIFIED && validMode != MODE_PRIORITY) {
            needCache = true;
        } else {
            request.setMode(MODE_PRIORITY == validMode ? 2 : 1);
            needCache = false;
        }

        // A new requester is built per call with the caller's config; only the throttle state is
        // kept between calls.
        AdRequester requester = new AdRequester(context, modelConf);
        requester.request(adPosId, request, innerAdCallback, adCount, needCache);
    }


    /**
     * @param adPosId  广告位Id
     * @param reqExtra 自定义参数
     * @param adCount  请求广告数量
     */
    public final void requestAdForSlot(final Context context, final String adPosId, final int originId, final String reqExtra, final int adCount, AdModelConfig modelConf, final LoadCallback callback) {
        LoganLogger.debug(logTag, decode(27, 34, 4249));

        // Same gate as requestAd; a rejection returns before the time is marked.
        if (!checkCanRequest(adPosId, callback)) {
            return;
        }

        recorder.markTime(adPosId);

        final long now = SystemClock.elapsedRealtime();
        LoganLogger.debug(logTag, decode(34, 48, 6068) + now);
        // 请求回调
        final RequestCallback innerAdCallback = new RequestCallback() {
            @Override
            public void onResult(int code, String msg, AdData adData, Object... args) {
                if (adData != null && adData.getDelaySeconds() > 0) {
                    final int interval = adData.getDelaySeconds() * 1000;
                    LoganLogger.debug(logTag, decode(0, 17, 2394) + interval);
                    recorder.setInterval(adPosId, interval);
                }

                long elpasedRealTime = SystemClock.elapsedRealtime();


                if (10000 == code && adData != null) {
                    // 选择一个素材
                    MaterialPicker.Selection selection = MaterialPicker.pickMaterial(adData);
                    // 如果没选择中
                    if (selection == null) {
                        int errorCode;
                        String errorMsg;
                        // 看看是否是已经准备好
                        if (MaterialChecker.isReady(context, adData)) {
                            errorCode = 10401;
                            errorMsg = AdErrorMessages.getMessage(errorCode);
                        } else {
                            errorCode = -1;
                            errorMsg = AdErrorMessages.getMessage(errorCode);
                        }
                        // 回调失败
                        callback.onFailure(errorCode, errorMsg, adData);
                        return;
                    }

                    // 回调成功
                    callback.onSuccess(adData.getModeCode(), selection);

                } else {
                    LoganLogger.info(logTag, decode(17, 22, 4296) + code + decode(22, 27, 5675) + (msg == null ? "" : msg));
                    callback.onFailure(code, msg, adData);
                }
            }
        };

        // The caller supplies the origin id, and the cache is always requested for slot loads.
        AdRequest request = AdUtils.createRequest(context, adPosId, originId, reqExtra);

        AdRequester requester = new AdRequester(context, modelConf);
        requester.request(adPosId, request, innerAdCallback, adCount, true);
    }

    /**
     * Returns true only when the network is available and the position's interval has elapsed.
     * Otherwise it reports 11005 (no network, checked first) or 11003 (interval not elapsed) to
     * onFailure with null data and returns false.
     */
    private boolean checkCanRequest(String adPosId, final LoadCallback callback) {
        String failedMsg = null;
        int failedCode = -1;

        // 无网络
        if (!AdUtils.isNetworkAvailable()) {
            failedCode = 11005;
        } else if (!recorder.isIntervalElapsed(adPosId)) { // 间隔
            failedCode = 11003;
        } // 符合要求
        else {
            return true;
        }

        // 处理回调
        failedMsg = AdErrorMessages.getMessage(failedCode);

        // callback must be non-null; this failure is delivered on the caller's thread before the
        // request method returns.
        callback.onFailure(failedCode, failedMsg, null);

        return false;
    }

    // 字符串解码
    static String decode(int start, int end, int key) {
        // Same scheme as the listener's decode: end - start chars, each table entry XORed with
        // key, so start must not exceed end.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

}
