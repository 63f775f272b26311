/*
 * Carries out ad click actions on the device: starting instant apps and OAPS launches, opening
 * apps, deep links, web and market links, queuing downloads and sending install reports. Most
 * methods hand straight off to AdUtils, PackageHelper, OapsLauncher, InteractionHelper,
 * MonitorSender or AdDownloadClient. Link handling goes through the private view helper and
 * download requests through the private download helper, so the empty-input and fallback rules of
 * those two helpers govern many public methods. Log text and intent extra keys are built at run
 * time by decodeString from the static encodedStrings table, each call naming its own slice and
 * key, while the anonymous instant-app callback carries its own table and decoder.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.msp.mobad.activity.AdActivity;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.biz.interaction.InteractionHelper;
import com.ixtavio.cmn.third.oaps.OapsLauncher;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.common.report.DeviceUtils;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.model.callback.PrepareCallback;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.Collections;

/**
 * Holds no instance fields, so one instance can serve any caller; its only static state is the
 * encodedStrings table, which the shown methods only read.
 */
public final class AdActionDispatcher implements AdDispatcher {
    /**
     * Starts the instant app only when uid and pkgName are non-empty and DeviceUtils reports
     * support, and the outcome then reaches callBack later through the router callback. When any
     * of these checks fails, it reports failure at once instead and starts nothing. callBack may
     * be null on either path.
     */
    @Override
    public final void launchInstantApp(Context context, String uid, String pkgName, String moduleVer, LaunchListener callBack, String cptParams) {
        boolean available = DeviceUtils.isSupported(context);
        LoganLogger.debug("", decodeString(58, 74, 6820) + uid + decodeString(74, 83, 6409) +
                pkgName + decodeString(83, 89, 1362) + moduleVer + decodeString(89, 99, 1642) + cptParams);
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pkgName) && available) {
            AdUtils.launchInstantApp(context, uid, pkgName, moduleVer, new com.nearme.instant.router.callback.Callback() {
                // Slices of this table are XOR-ed by the inner decodeString below; calls inside
                // this callback resolve to that inner method, so their ranges index this table,
                // not the outer one.
                private static short[] encodedStrings = {15955, 15956, 15945, 15950, 15963, 15956, 15950, 15898, 15952, 15951, 15959, 15946, 15898, 15945, 15951, 15961, 15961, 15967, 15945, 15945, 4605, 4602, 4583, 4576, 4597, 4602, 4576, 4532, 4606, 4577, 4601, 4580, 4532, 4594, 4597, 4605, 4600};

                @Override
                public final void onResponse(com.nearme.instant.router.callback.Callback.Response response) {
                    // Response code 1 counts as success; every other code is passed to onFailure
                    // together with the response message.
                    if (response.getCode() == 1) {
                        LoganLogger.debug("", decodeString(0, 20, 15930));
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    } else {
                        LoganLogger.debug("", decodeString(20, 37, 4500) + response.getCode());
                        if (callBack != null) {
                            callBack.onFailure(response.getCode(), response.getMsg());
                        }
                    }
                }

                // Same XOR scheme as the outer decodeString, applied to this callback's own table.
                private static String decodeString(int i, int i2, int i3) {
                    char[] cArr = new char[(i2 - i)];
                    for (int i4 = 0; i4 < i2 - i; i4++) {
                        cArr[i4] = (char) (i3 ^ encodedStrings[i + i4]);
                    }
                    return new String(cArr);
                }
            }, cptParams);
            return;
        }
        // Failure path, reached when uid or pkgName is empty or the device is unsupported.
        if (callBack != null) {
            int errorCode = 0;
            String errorMsg = "";
            // The message is filled only for the unsupported-device case; an empty uid or pkgName
            // on a supported device yields an empty message.
            if (!available) {
                errorMsg = decodeString(99, 118, 3263);
            }
            // The code comes from parsing a one-character decoded string; if parsing throws, the
            // exception is logged and the code stays 0.
            try {
                errorCode = Integer.valueOf(decodeString(118, 119, 3792));
            } catch (Exception exception) {
                LoganLogger.error("", "", exception);
            }
            callBack.onFailure(errorCode, errorMsg);
        }
        // Logged on the failure path whether or not a callback was given.
        LoganLogger.debug("", decodeString(119, 142, 7774));
    }

    /**
     * Logs the arguments, substituting a fixed decoded placeholder for a null actName, extraParams
     * or service, then calls OapsLauncher with an extra two-character decoded argument appended;
     * the launcher's boolean is returned unchanged.
     */
    @Override
    public final boolean launchByOaps(Context context, String uid, String pkgName, String actName, String callerPkgName, String extraParams, String service) {
        String param1 = actName;
        String param2 = extraParams;
        LoganLogger.debug("", decodeString(142, 162, 6800) + uid + decodeString(162, 169, 6757) + pkgName + decodeString(169, 181, 1601) + (param1 == null ? decodeString(181, 185, 9459) : param1) + decodeString(185, 199, 8226) + (param2 == null ? decodeString(199, 203, 7761) : param2) + decodeString(203, 219, 2059) + (service == null ? decodeString(219, 223, 2315) : service));
        boolean result = OapsLauncher.launch(context, uid, pkgName, actName, callerPkgName, extraParams, service, decodeString(223, 225, 7100));
        LoganLogger.debug("", decodeString(225, 253, 1645) + result);
        return result;
    }

    @Override
    public final void startInteraction(Context context, String requestId) {
        LoganLogger.debug("", decodeString(253, 267, 224) + requestId);
        InteractionHelper.start(context, requestId);
    }

    @Override
    public final boolean openAppDetail(Context context, String uid) {
        LoganLogger.debug("", decodeString(267, 297, 6344) + uid);
        return AdUtils.openAppDetail(context, uid);
    }

    /**
     * Packs every argument into an explicit intent for AdActivity under keys decoded from the
     * first slices of encodedStrings; the activity must read the same keys, so those slices have
     * to stay in step with it. The putExtra call for adItemData only compiles because AdItemData
     * is a type Intent accepts as an extra.
     */
    @Override
    public final void startAdActivity(Context context, String posId, String recallId, AdItemData adItemData, String requestId, boolean isPlaying, String extraParams, int adType) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(decodeString(0, 10, 2764), adType);
        intent.putExtra(decodeString(10, 16, 1454), requestId);
        intent.putExtra(decodeString(16, 23, 7329), recallId);
        intent.putExtra(decodeString(23, 33, 1260), adItemData);
        intent.putExtra(decodeString(33, 38, 8187), posId);
        intent.putExtra(decodeString(38, 45, 5596), isPlaying);
        intent.putExtra(decodeString(45, 58, 2518), extraParams);
        // The new-task flag is needed because context may be a non-Activity context, which cannot
        // start an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final boolean isAppInstalled(Context context, String uid) {
        return AdUtils.isAppInstalled(context, uid);
    }

    @Override
    public final boolean isAppAvailable(Context context, String uid) {
        return AdUtils.isAppAvailable(context, uid);
    }

    @Override
    public final void launchApp(Context context, String uid, String pkgName, String actName, String callerPkgName) {
        AdUtils.launchApp(context, uid, pkgName, actName, callerPkgName);
    }

    /**
     * Starts a view of the uri in a new task; false when nothing on the device handles it.
     */
    private static boolean view(Context context, String uri) {
        // TextUtils.isEmpty covers both null and empty, so Uri.parse only ever sees a non-empty
        // string.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LoganLogger.info("", uri, e);
            return false;
        }
    }

    /**
     * Queues a download and returns true once the request is handed over; only an empty url
     * returns false. The key is id, or url when id is empty, and the package name falls back to
     * that key: for id "", packageName null and url "u", both key and package become "u". The
     * fifth requestDownload argument is always null here.
     */
    private static boolean download(Context context, String id, String packageName, String url, String extra, AdItemData adItem) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String key = TextUtils.isEmpty(id) ? url : id;
        AdDownloadClient.getInstance(context).requestDownload(key, TextUtils.isEmpty(packageName) ? key : packageName, url, extra, null, adItem);
        return true;
    }

    @Override
    public final boolean openDeepLink(Context context, String url) {
        return view(context, url);
    }

    @Override
    public final void openUrl(Context context, String url) {
        view(context, url);
    }

    @Override
    public final boolean launchApp(Context context, String packageName) {
        return PackageHelper.launchApp(context, packageName);
    }

    /**
     * The callback data is the url that the ad's server is told an install through.
     */
    @Override
    public final boolean invokeCallback(Context context, String callbackData) {
        // Empty data is refused without reporting; otherwise the single value is sent as a
        // one-element list.
        if (TextUtils.isEmpty(callbackData)) {
            return false;
        }
        MonitorSender.report(context, Collections.singletonList(callbackData));
        return true;
    }

    /**
     * Reports installSuccessUrl only when it is non-empty and AdUtils finds the package installed;
     * in every other case it returns false without reporting.
     */
    @Override
    public final boolean notifyInstallCallback(Context context, String packageName, String adId, String uriParam, String extraData,
                                               String installSuccessUrl, String activateAppUrl) {
        if (TextUtils.isEmpty(installSuccessUrl) || !AdUtils.isAppInstalled(context, packageName)) {
            return false;
        }
        MonitorSender.report(context, Collections.singletonList(installSuccessUrl));
        return true;
    }

    /**
     * Same as prepareWithCallback with a null callback, so the deep link is opened and its outcome
     * is dropped.
     */
    @Override
    public final void prepare(Context context, String posId, String requestId, String deepLinkUrl, String extraData) {
        prepareWithCallback(context, posId, requestId, deepLinkUrl, null, extraData);
    }

    /**
     * Opens the deep link and tells the callback whether it opened.
     */
    @Override
    public final void prepareWithCallback(Context context, String posId, String requestId, String deepLinkUrl,
                                          PrepareCallback callback, String extraData) {
        boolean opened = view(context, deepLinkUrl);
        // A null callback is allowed; on failure the callback receives the deep link that could
        // not be opened.
        if (callback != null) {
            if (opened) {
                callback.onSuccess();
            } else {
                callback.onFail(deepLinkUrl);
            }
        }
    }

    /**
     * Delegates to startAdActivity, passing the eight arguments in order into its eight
     * parameters, so this opens AdActivity.
     */
    @Override
    public final void startDownload(Context context, String adId, String url, AdItemData adItemData, String key,
                                    boolean notifyAdn, String sessionId, int mode) {
        startAdActivity(context, adId, url, adItemData, key, notifyAdn, sessionId, mode);
    }

    /**
     * For an installed package it tries the deep link first and launches the package only when
     * view returns false. An uninstalled package triggers a download that uses reportUrl as both
     * key and url, so an empty reportUrl returns false.
     */
    @Override
    public final boolean dispatchDownload(Context context, String reportUrl, String packageName, String extraData, String iconUrl,
                                          String deepLinkUrl, String appName) {
        if (AdUtils.isAppInstalled(context, packageName)) {
            return view(context, deepLinkUrl) || PackageHelper.launchApp(context, packageName);
        }
        return download(context, reportUrl, packageName, reportUrl, extraData, null);
    }

    /**
     * data is the uid given to openAppDetail, and on failure the listener gets code -1 with that
     * same data. listener is dereferenced directly, so callers pass a non-null one.
     */
    @Override
    public final void dispatchMarket(Context context, String adId, String posId, String data, MarketListener listener, String iconUrl) {
        if (openAppDetail(context, data)) {
            listener.onSuccess();
        } else {
            listener.onFail(-1, data);
        }
    }

    @Override
    public final boolean dispatchOpen(Context context, String packageName) {
        return PackageHelper.launchApp(context, packageName);
    }

    /**
     * With no id or package given, download uses the url as both key and package name.
     */
    @Override
    public final boolean downloadByUrl(Context context, String url) {
        return download(context, null, null, url, null, null);
    }

    /**
     * traceId becomes the download key, falling back to url when empty, and channel is passed as
     * the extra value.
     */
    @Override
    public final boolean downloadApp(Context context, String packageName, String url, String channel, String traceId,
                                     String trackContent, String trackReferrer) {
        return download(context, traceId, packageName, url, channel, null);
    }

    @Override
    public final boolean handleDeepLink(Context context, String url) {
        return view(context, url);
    }

    @Override
    public final void handleMarketLink(Context context, String url) {
        view(context, url);
    }

    @Override
    public final boolean handleWebLink(Context context, String url) {
        return view(context, url);
    }

    /**
     * id is used as the package name to launch; the launch result is discarded.
     */
    @Override
    public final void openApp(Context context, String title, String desc, String id, String extra, String traceId) {
        PackageHelper.launchApp(context, id);
    }

    /**
     * displayId is the key and extInfo the extra; the boolean from download is dropped, so an
     * empty url gives no signal to the caller.
     */
    @Override
    public final void startDownload(Context context, String displayId, String packageName, String title, String url,
                                    String reportOnly, String extInfo) {
        download(context, displayId, packageName, url, extInfo, null);
    }

    /**
     * Returns the chars for table slots [i, i2), each XOR-ed with key i3 and narrowed to char; for
     * i=0 and i2=10 a ten-character string is built. An i2 below i makes the array size negative
     * and throws.
     */
    private static String decodeString(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (i3 ^ encodedStrings[i + i4]);
        }
        return new String(cArr);
    }

    /**
     * Lookup table for the outer decodeString; slices used by different callers sit next to each
     * other, so inserting or removing entries shifts every later range.
     */
    private static short[] encodedStrings = {2733, 2735, 2744, 2725, 2723, 2722, 2712, 2741, 2748, 2729, 1476, 1501, 1533, 1479, 1481, 1472, 7373, 7374, 7360, 7365, 7412, 7379, 7373, 1165, 1160, 1189, 1176, 1161, 1153, 1192, 1165, 1176, 1165, 8075, 8084, 8072, 8114, 8095, 5565, 5560, 5514, 5565, 5552, 5557, 5560, 2490, 2487, 2488, 2482, 2495, 2488, 2481, 2438, 2487, 2481, 2483, 2463, 2482, 6861, 6858, 6871, 6864, 6853, 6858, 6864, 6788, 6859, 6870, 6861, 6851, 6861, 6858, 6788, 6809, 6437, 6522, 6508, 6506, 6523, 6508, 6525, 6441, 6452, 1406, 1319, 1312, 1342, 1394, 1391, 1606, 1566, 1560, 1547, 1545, 1551, 1571, 1550, 1610, 1623, 3286, 3281, 3276, 3275, 3294, 3281, 3275, 3231, 3281, 3280, 3275, 3231, 3286, 3281, 3276, 3275, 3294, 3283, 3283, 3808, 7739, 7718, 7739, 7741, 7723, 7722, 7739, 7703, 7728, 7725, 7722, 7743, 7728, 7722, 7806, 7740, 7723, 7722, 7806, 7736, 7743, 7735, 7730, 6904, 6897, 6910, 6900, 6908, 6901, 6868, 6876, 6865, 6880, 6907, 6832, 6880, 6907, 6903, 6878, 6897, 6909, 6901, 6829, 6729, 6677, 6666, 6678, 6700, 6657, 6744, 1645, 1570, 1577, 1568, 1583, 1583, 1572, 1581, 1553, 1578, 1574, 1660, 9373, 9350, 9375, 9375, 8206, 8278, 8272, 8259, 8257, 8265, 8289, 8269, 8268, 8278, 8263, 8268, 8278, 8223, 7743, 7716, 7741, 7741, 2087, 2175, 2169, 2154, 2152, 2144, 2137, 2158, 2157, 2158, 2169, 2158, 2149, 2152, 2158, 2102, 2405, 2430, 2407, 2407, 7053, 7048, 1544, 1557, 1544, 1550, 1560, 1561, 1544, 1577, 1538, 1562, 1539, 1537, 1538, 1548, 1545, 1580, 1565, 1565, 1613, 1567, 1544, 1566, 1560, 1537, 1561, 1613, 1616, 1613, 143, 144, 133, 142, 192, 130, 146, 143, 151, 147, 133, 146, 192, 221, 6304, 6313, 6310, 6316, 6308, 6317, 6284, 6317, 6317, 6328, 6308, 6305, 6310, 6307, 6281, 6328, 6307, 6376, 6316, 6311, 6335, 6310, 6308, 6311, 6313, 6316, 6301, 6330, 6308, 6389};
}
