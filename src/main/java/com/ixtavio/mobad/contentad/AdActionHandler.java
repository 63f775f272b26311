/*
 * Routes an ad click to one of several actions chosen by the ad's type code: opening a deep link,
 * launching or downloading an app, starting an instant app, or showing the ad's landing page in
 * the system browser or an in-app dialog. handleAd is the entry point, and openDeepLink,
 * openAdTarget and startVideoPage form fallback chains: when an action fails and targetUrl is set,
 * the landing page opens instead; otherwise a failure is reported. Outcomes go to ActionCallback
 * with a CallbackType naming the action and, on failure, an error code. The singleton holds one
 * AdDispatcher, which setDownloader must supply before any app, download or URL branch runs,
 * because those branches call it. Intent strings, log texts and comparison values come from
 * decode, which XORs slices of a static short table with a key.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavio.cmn.an.crypt.CryptoUtils;
import com.ixtavio.cmn.an.crypt.Encoder;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.SurfingType;
import com.ixtavio.mobad.service.device.OpenIdManager;

/**
 * 处理点击行为的类，包含下载 DeepLink 打开 Web 页等
 */
class AdActionHandler {

    /**
     * Created lazily by getInstance.
     */
    private static AdActionHandler instance;
    /**
     * Performs app launch, download, instant-app start and URL opening; it stays null until
     * setDownloader stores a non-null value.
     */
    private AdDispatcher downloader;

    private AdActionHandler() {}

    /**
     * The first non-null dispatcher wins and later calls return early. A null argument leaves the
     * field null, so a later call can still set it. The same dispatcher is handed to the dialog
     * manager as its host.
     */
    public final void setDownloader(AdDispatcher pDownloader){
        if (downloader != null) {
            return;
        }
        downloader = pDownloader;
        ContentAdDialogManager.getInstance().setHost(downloader);
    }
    /**
     * 触发广告点击
     * @param context 上下文
     * @param materialUrl 广告物料的 url （文章详情页时的 materialUrl）
     * @param ad 广告实例
     * @param onDismissListener Web 页关闭的监听器
     * @param playbackProgressListener 视频播放进度回调监听器
     * @param actionCallback 执行结果的回调
     */
    public final void handleAd(final Context context,
            final String materialUrl, final Ad ad,
            final DialogInterface.OnDismissListener onDismissListener,
            final ContentAdViewManager.PlaybackProgressListener playbackProgressListener,
            final ActionCallback actionCallback) {

        LoganLogger.debug(decode(275, 283, 5897), decode(283, 297, 2080));
        // A null context or ad is reported as PARAMETER_ILLEGAL with type NONE. actionCallback is
        // dereferenced without a check, so it must be non-null here.
        if (context == null || ad == null) {
            actionCallback.onFailure(CallbackType.NONE, CallbackCode.PARAMETER_ILLEGAL);
            return;
        }

        String typeCode = ad.typeCode;
        // The type code is compared against decoded one-character strings, and the first match
        // selects the flow; this one goes straight to the deep-link handling.
        if (typeCode.equals(decode(299, 300, 4876))) {
            this.openDeepLink(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);

        } else if (typeCode.equals(decode(298, 299, 4329))) {
            // App flow. An installed package is opened through its deep link when dplUrl is set,
            // or launched directly otherwise. Only when pkg is empty or not installed does the
            // code go on to the download branches below.
            if (!TextUtils.isEmpty(ad.pkg) && PackageHelper.isPackageInstalled(context, ad.pkg)) {
                // 应用已安装，为 deeplink，则走 deeplink 流程
                if (!TextUtils.isEmpty(ad.dplUrl)) {
                    this.openDeepLink(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
                    return;
                }
                // 应用已安装，为非 deeplink，直接拉起
                String pkgName = ad.pkg;
                // The boolean from launchApp alone decides between OPEN_APPLICATION success and
                // ACTION_FAIL; there is no landing-page fallback on this path.
                boolean isSuccess = downloader.launchApp(context, pkgName);
                LoganLogger.info(decode(323, 331, 9067), decode(331, 343, 9378) + isSuccess);
                if (isSuccess) {
                    actionCallback.onSuccess(CallbackType.OPEN_APPLICATION);
                } else {
                    actionCallback.onFailure(CallbackType.OPEN_APPLICATION, CallbackCode.ACTION_FAIL);
                }
                return;
            }

            // 应用未安装
            if (decode(343, 344, 7142).equals(ad.downloadStyle)) {
                // 通过下载链接下载
                boolean isSuccess = false;
                // An empty downloadUrl counts as a failed download, so the landing page fallback
                // below also covers ads that have no URL.
                if (!TextUtils.isEmpty(ad.downloadUrl)) {
                    isSuccess = downloader.downloadByUrl(context, ad.downloadUrl);
                }
                if (!isSuccess) {
                    // 跳转广告落地页
                    if (!TextUtils.isEmpty(ad.targetUrl)) {
                        openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
                    } else {
                        actionCallback.onFailure(CallbackType.DOWNLOAD_APPLICATION, CallbackCode.ACTION_FAIL);
                    }
                } else {
                    actionCallback.onSuccess(CallbackType.DOWNLOAD_APPLICATION);
                }
                return;
            }

            // 按包名下载
            boolean isSuccess = false;
            // Downloading by package needs both pkg and traceId. ad.tk is read without a null
            // check, so it must be set whenever both are present.
            if (!TextUtils.isEmpty(ad.pkg) && !TextUtils.isEmpty(ad.traceId)) {
                isSuccess = downloader.downloadApp(context, ad.pkg, materialUrl, ad.channel, ad.traceId, ad.tk.tkCon, ad.tk.tkRef);
            }
            if (!isSuccess) {
                // 跳转广告落地页
                if (!TextUtils.isEmpty(ad.targetUrl)) {
                    openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
                } else {
                    actionCallback.onFailure(CallbackType.DOWNLOAD_APPLICATION, CallbackCode.ACTION_FAIL);
                }
            } else {
                actionCallback.onSuccess(CallbackType.DOWNLOAD_APPLICATION);
            }

        } else if (typeCode.equals(decode(297, 298, 3683))) {
            // The instant-app path is taken only when instantUrl, instantId and both its origin
            // and secret are non-empty; otherwise control falls through to the targetUrl handling
            // below.
            if (!TextUtils.isEmpty(ad.instantUrl) && ad.instantId != null
                    && !TextUtils.isEmpty(ad.instantId.origin)  && !TextUtils.isEmpty(ad.instantId.secret)) {
                LoganLogger.debug(decode(300, 308, 1507), decode(308, 323, 4951));
                // The launch is asynchronous: handleAd returns right away, and the outcome arrives
                // later through this AdDispatcher.Callback.
                downloader.launchInstantApp(context, ad.instantId.origin, ad.instantId.secret, ad.instantUrl, new AdDispatcher.Callback() {
                    @Override
                    public final void onFailure(int calledTime, String errorMsg) {
                        if (TextUtils.isEmpty(ad.targetUrl)) {
                            // The dispatcher's calledTime is passed as the error code instead of a
                            // CallbackCode value.
                            actionCallback.onFailure(CallbackType.ATOMIC_APPLICATION, calledTime);
                        } else {
                            // The landing-page fallback is posted to the context's main looper, so
                            // openAdTarget, which may show a dialog, runs on the UI thread
                            // whatever thread delivers the failure.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    // 有落地页时跳转落地页
                                    openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
                                }
                            });
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        actionCallback.onSuccess(CallbackType.ATOMIC_APPLICATION);
                    }
                }, ad.traceId);
                return;
            }

            // 直达链接与打开链接地址为空时
            if (TextUtils.isEmpty(ad.targetUrl)) {
                // With no usable instant-app data and no targetUrl, the click is reported as
                // PARAMETER_ILLEGAL.
                actionCallback.onFailure(CallbackType.ATOMIC_APPLICATION, CallbackCode.PARAMETER_ILLEGAL);
            } else {
                openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
            }

        } else {
            // Any type code that matches none of the decoded values ends here.
            actionCallback.onFailure(CallbackType.NONE, CallbackCode.ACTION_FAIL);
        }
    }

    /**
     * 打开 url
     * @param context 上下文
     * @param url 需要打开的链接
     */
    public final void openUrl(final Context context, final String url) {
        // Delegates to the dispatcher and only logs afterwards; no callback reports the outcome.
        downloader.openUrl(context, url);
        LoganLogger.info(decode(344, 352, 2800), decode(352, 371, 735) + url);
    }

    /**
     * 跳转 targetUrl
     * @param context 上下文
     * @param materialUrl 广告物料的链接
     * @param ad 广告实例
     * @param onDismissListener Web 页关闭的监听器
     * @param playbackProgressListener 视频播放进度回调监听器
     * @param actionCallback 执行结果的回调
     */
    final void openAdTarget(final Context context,
            final String materialUrl, final Ad ad,
            final DialogInterface.OnDismissListener onDismissListener,
            final ContentAdViewManager.PlaybackProgressListener playbackProgressListener,
            final ActionCallback actionCallback) {

        // This check also protects callers that reach here without having checked targetUrl
        // themselves.
        if (TextUtils.isEmpty(ad.targetUrl)) {
            if (actionCallback != null) {
                actionCallback.onFailure(CallbackType.OPEN_AD_TARGET, CallbackCode.PARAMETER_ILLEGAL);
            }
            return;
        }

        // 落地页类型为打开系统浏览器的处理
        if (ad.surfingType == SurfingType.SYSTEM_BROWSER) {
            // System-browser pages skip the token derivation and the dialog and are reported as
            // OPEN_BROWSER. actionCallback is not null-checked on this path.
            LoganLogger.info(decode(219, 227, 2878), decode(227, 252, 1004) + ad.targetUrl);
            downloader.openUrl(context, ad.targetUrl);
            actionCallback.onSuccess(CallbackType.OPEN_BROWSER);
            return;
        }

        // 获取文章Id， 后续签名需要用
        String materialId = materialUrl;
        // materialId is the text after the last occurrence of a decoded one-character separator,
        // or the whole materialUrl when the separator is absent. For example, a URL ending in the
        // separator followed by abc gives abc. materialUrl must be non-null here.
        int index = materialUrl.lastIndexOf(decode(252, 253, 9030));
        if (index >= 0) {
            materialId = materialUrl.substring(index + 1);
            LoganLogger.debug(decode(253, 261, 2408), decode(261, 270, 279) + materialId);
        }
        String openIdValue = trimUrlSuffix(ad.targetUrl);
        // The hash input concatenates, in fixed order, the client id, the encoded trimmed target
        // URL, materialId, the ad id and meterialId, with absent ids as empty strings. Changing
        // any part or the order changes the token.
        final String data = OpenIdManager.getInstance().getClientId() + Encoder.encode(openIdValue, decode(270, 275, 5766))
                + materialId
                + (TextUtils.isEmpty(ad.id) ? "" : ad.id)
                + (TextUtils.isEmpty(ad.meterialId) ? "" : ad.meterialId);
        String token = CryptoUtils.hash(data);

        // autoPlay is a nullable Boolean, and null is treated as false.
        startVideoPage(context, ad.videoUrl, ad.targetUrl, token, ad.autoPlay != null && ad.autoPlay, onDismissListener, playbackProgressListener, actionCallback);
    }

    /**
     * 打开 DeepLink
     * @param context 上下文
     * @param materialUrl 广告物料链接
     * @param ad 广告实例
     * @param onDismissListener Web 页关闭的监听器
     * @param playbackProgressListener 视频播放进度回调监听器
     * @param actionCallback 执行结果的回调
     */
    private void openDeepLink(final Context context,
            final String materialUrl, final Ad ad,
            final DialogInterface.OnDismissListener onDismissListener,
            final ContentAdViewManager.PlaybackProgressListener playbackProgressListener,
            ActionCallback actionCallback) {

        // Without a deep link, the landing page opens when targetUrl exists; otherwise the result
        // is PARAMETER_ILLEGAL.
        if (TextUtils.isEmpty(ad.dplUrl)) {
            if (TextUtils.isEmpty(ad.targetUrl)) {
                if (actionCallback != null) {
                    actionCallback.onFailure(CallbackType.DEEP_LINK, CallbackCode.PARAMETER_ILLEGAL);
                }
            } else {
                // 无 DeepLink 时跳转目标
                openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
            }
            return;
        }

        boolean isSuccess = false;
        try {
            // The intent is built from a decoded action and category with dplUrl as its data.
            // setComponent(null) makes resolution rely only on action, category and data. Android
            // requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
            Intent intent = new Intent(decode(23, 49, 1832), Uri.parse(ad.dplUrl));
            intent.addCategory(decode(49, 82, 134));
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The activity starts only if something resolves the intent. Any exception from
            // parsing or starting is logged and leaves isSuccess false, which leads to the
            // fallback below.
            if (PackageHelper.canResolveActivity(context, intent)) {
                // deeplink 可以响应时
                context.startActivity(intent);
                isSuccess = true;
            }
        } catch (Exception e) {
            LoganLogger.info(decode(82, 90, 728), "", e);
        }

        LoganLogger.debug(decode(90, 98, 2603), decode(98, 110, 6573) + isSuccess);
        if (isSuccess) {
            if (actionCallback != null) {
                actionCallback.onSuccess(CallbackType.DEEP_LINK);
            }
            return;
        }

        // deeplink 无法响应时
        if (!TextUtils.isEmpty(ad.targetUrl)) {
            // deeplink 无法响应，且有落地页时打开落地页地址
            openAdTarget(context, materialUrl, ad, onDismissListener, playbackProgressListener, actionCallback);
        } else if (actionCallback != null) {
            // deeplink 无法响应且没有打开链接地址
            actionCallback.onFailure(CallbackType.DEEP_LINK, CallbackCode.ACTION_FAIL);
        }
    }

    /**
     * Returns url.substring(0, index - 1) for the index found by findLastSeparatorIndex; for
     * example, index 10 keeps the first 9 characters. With no separator (-1), the URL comes back
     * unchanged. An index of 0 throws inside the try, which is caught, and the URL is also
     * returned unchanged.
     */
    private static String trimUrlSuffix(final String url) {
        String ret = url;
        try {
            int index = findLastSeparatorIndex(url);
            if (-1 != index) {
                ret = url.substring(0, index - 1);
            }
        } catch (Exception e) {
            LoganLogger.info(decode(0, 8, 6180), "", e);
        }
        LoganLogger.debug(decode(8, 16, 4392), decode(16, 23, 7888) + ret);
        return ret;
    }

    /**
     * Returns the start of the last occurrence of a decoded multi-character marker. The result is
     * -1 when url is null or empty, or when the marker is absent.
     */
    private static int findLastSeparatorIndex(final String url) {
        int position = -1;
        try {
            if (!TextUtils.isEmpty(url)) {
                position = url.lastIndexOf(decode(166, 183, 2382));
            }
        } catch (Exception e) {
            LoganLogger.info(decode(183, 191, 8673), "", e);
        }
        LoganLogger.debug(decode(191, 199, 4690), decode(199, 219, 9455) + position);
        return position;
    }

    /**
     * Double-checked lazy creation: only the first caller that finds instance null under the class
     * lock constructs it.
     */
    public static AdActionHandler getInstance() {
        if (instance == null) {
            synchronized (AdActionHandler.class) {
                if (instance == null) {
                    instance = new AdActionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the dialog and then reports OPEN_AD_TARGET success at once, without waiting for the
     * page. Closing the page is reported only through onDismissListener.
     */
    private static void startVideoPage(final Context context, final String videoUrl,
            final String targetUrl, final String token, final boolean autoPlay,
            final DialogInterface.OnDismissListener onDismissListener,
            final ContentAdViewManager.PlaybackProgressListener playbackProgressListener, final ActionCallback actionCallback) {
        ContentAdDialogManager.getInstance().showWithParams(context, videoUrl, targetUrl, token,
                autoPlay, onDismissListener, playbackProgressListener);
        LoganLogger.info(decode(110, 118, 3649), decode(118, 151, 2496)
                + autoPlay + decode(151, 161, 5101) + videoUrl + decode(161, 166, 9904) + targetUrl);
        if (actionCallback != null) {
            actionCallback.onSuccess(CallbackType.OPEN_AD_TARGET);
        }
    }

    /**
     * 触发广告点击后的回调
     */
    public interface ActionCallback {
        /**
         * 触发点击成功
         * @param type 对应的点击功能
         */
        void onSuccess(@CallbackType int type);

        /**
         * 触发点击失败
         * @param type 对应的点击功能
         * @param errorCode 错误码
         */
        void onFailure(@CallbackType int type, int errorCode);
    }

    // 跳转类型
    @interface CallbackType {
        /**
         * Identifies which action an onSuccess or onFailure call refers to.
         */
        int NONE = 0;
        int DOWNLOAD_APPLICATION = 1;
        int OPEN_BROWSER = 2;
        int OPEN_AD_TARGET = 3;
        int OPEN_APPLICATION = 4;
        int DEEP_LINK = 5;
        int ATOMIC_APPLICATION = 6;
    }

    // 失败状态码
    @interface CallbackCode {
        /**
         * Negative failure codes; the instant-app failure path passes the dispatcher's calledTime
         * instead.
         */
        int PARAMETER_ILLEGAL = -1;
        int ACTION_FAIL = -2;
    }

    /**
     * Encoded characters read by decode, each string being one slice given by its start and end
     * offsets.
     */
    private static short[] encodedChars = {6221, 6218, 6224, 6209, 6230, 6213, 6215, 6224, 4417, 4422, 4444, 4429, 4442, 4425, 4427, 4444, 7842, 7861, 7843, 7845, 7868, 7844, 7917, 1865, 1862, 1868, 1882, 1863, 1857, 1868, 1798, 1857, 1862, 1884, 1869, 1862, 1884, 1798, 1865, 1867, 1884, 1857, 1863, 1862, 1798, 1918, 1889, 1901, 1919, 231, 232, 226, 244, 233, 239, 226, 168, 239, 232, 242, 227, 232, 242, 168, 229, 231, 242, 227, 225, 233, 244, 255, 168, 196, 212, 201, 209, 213, 199, 196, 202, 195, 689, 694, 684, 701, 682, 697, 699, 684, 2626, 2629, 2655, 2638, 2649, 2634, 2632, 2655, 6600, 6613, 6600, 6606, 6616, 6617, 6600, 6625, 6596, 6595, 6598, 6551, 3624, 3631, 3637, 3620, 3635, 3616, 3618, 3637, 2469, 2488, 2469, 2467, 2485, 2484, 2469, 2454, 2473, 2468, 2469, 2479, 2455, 2469, 2466, 2454, 2473, 2469, 2487, 2528, 2473, 2483, 2433, 2485, 2484, 2479, 2448, 2476, 2465, 2489, 2528, 2557, 2528, 5057, 5019, 4996, 5001, 5000, 4994, 5048, 5023, 4993, 5072, 9884, 9925, 9922, 9948, 9869, 2337, 2366, 2366, 2337, 2321, 2363, 2336, 2343, 2337, 2336, 2321, 2362, 2337, 2341, 2347, 2336, 2419, 8584, 8591, 8597, 8580, 8595, 8576, 8578, 8597, 4667, 4668, 4646, 4663, 4640, 4659, 4657, 4646, 9352, 9354, 9371, 9381, 9372, 9404, 9350, 9352, 9345, 9407, 9358, 9373, 9358, 9346, 9382, 9345, 9355, 9354, 9367, 9426, 2903, 2896, 2890, 2907, 2892, 2911, 2909, 2890, 905, 916, 905, 911, 921, 920, 905, 942, 926, 899, 923, 927, 905, 926, 972, 920, 909, 926, 907, 905, 920, 953, 926, 896, 977, 8985, 2305, 2310, 2332, 2317, 2330, 2313, 2315, 2332, 355, 370, 378, 359, 327, 376, 356, 350, 371, 5843, 5842, 5824, 5803, 5822, 5984, 5991, 6013, 5996, 6011, 5992, 5994, 6013, 2117, 2136, 2117, 2115, 2133, 2132, 2117, 2048, 2120, 2113, 2126, 2116, 2124, 2117, 3664, 4315, 4925, 1418, 1421, 1431, 1414, 1425, 1410, 1408, 1431, 4914, 4911, 4914, 4916, 4898, 4899, 4914, 4894, 4921, 4900, 4899, 4918, 4921, 4899, 4973, 8962, 8965, 8991, 8974, 8985, 8970, 8968, 8991, 9415, 9434, 9415, 9409, 9431, 9430, 9415, 9450, 9421, 9423, 9415, 9368, 7124, 2713, 2718, 2692, 2709, 2690, 2705, 2707, 2692, 698, 679, 698, 700, 682, 683, 698, 669, 685, 688, 680, 684, 698, 685, 767, 682, 685, 691, 738};
    /**
     * Returns the characters from start (inclusive) to end (exclusive), each XORed with key and
     * cast to char, so decode(a, a + 1, k) yields a single character. The table holds shorts, so
     * key bits above 16 are lost in the cast.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(result);
    }
}
