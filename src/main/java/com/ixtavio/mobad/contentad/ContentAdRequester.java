/*
 * Builds a content-feed ad request, sends it, and turns the reply into a list of items for a
 * listener. A singleton keeps a sequence number, a pull-down count and one event reporter, and
 * every request reads and updates them. requestContentAd builds header, data and request protos
 * and encodes them, compressing the body at 1024 bytes or more. It posts the body and checks the
 * HTTP status, body and a compression header before decoding the reply and acting on its result
 * code. For successful content, buildContentList places ads at server-given positions among the
 * items, after filterInstalledAds drops ads of one type whose package is already installed.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.dvcinfo.LocaleInfo;
import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyHelper;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.biz.ext.DeviceIdStore;
import com.ixtavio.cmn.codec.compress.CompressUtils;
import com.ixtavio.cmn.device.GuidProvider;
import com.ixtavio.cmn.device.SysInfoHelper;
import com.ixtavio.cmn.func.mixnet.api.NetManager;
import com.ixtavio.cmn.func.mixnet.api.NetRequest;
import com.ixtavio.cmn.func.mixnet.api.NetResponse;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.cmn.storage.StoragePaths;
import com.ixtavio.mobad.service.ServerAddress;
import com.ixtavio.mobad.ad.content.ContentItem;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentRequestData;
import com.ixtavio.mobad.contentad.proto.AdContentRequestDataAd;
import com.ixtavio.mobad.contentad.proto.AdContentRequestDataContent;
import com.ixtavio.mobad.contentad.proto.AdContentRequestHeader;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.ixtavio.mobad.contentad.proto.Request;
import com.ixtavio.mobad.contentad.proto.Response;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.location.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentAdRequester {
    /**
     * Lazy singleton with double-checked locking; volatile lets threads that skip the lock see a
     * fully built instance.
     */
    private static volatile ContentAdRequester instance = null;
    /**
     * Sent as wheelBrush and given to every item built; starts at 1 and rises by one only on
     * response code 1 or on code 0 with content. Example: the first request sends 1, and the items
     * it returns carry 2.
     */
    private long sequenceNo = 1;
    /**
     * Counts successful pull-down requests (pages == 1). A pull-down sends this count plus one, so
     * with a count of 2 it sends 3, while a pages 2 request sends 2.
     */
    private int downPullCount = 0;
    /**
     * Created on the first requestContentAd call with that call's context and appId, then reused
     * by later calls even if they pass another appId.
     */
    private AdEventReporter reporter;

    private ContentAdRequester() {

    }

    /**
     * Returns the single shared instance, creating it under the class lock only if no other thread
     * has done so first.
     */
    public static ContentAdRequester getInstance() {
        if (instance == null) {
            synchronized (ContentAdRequester.class) {
                if (instance == null) {
                    instance = new ContentAdRequester();
                }
            }
        }
        return instance;
    }

    /**
     * Hands all the work to the Runnable given to SharedPools.executeSyncImmediate. Each path in
     * that Runnable ends in at most one listener call, either onSuccess or onError, and none if
     * the listener is null.
     */
    public final void requestContentAd(final Context context, final String appId, final String posId,
                                 final String traceId, final String channelId, final int pages,
                                 final String contentPlatform, final String pkgName,
                                 final int versionCode, final String versionName, ContentAdListener listener) {

        // Must exist before the Runnable runs, because the failure paths and the result-code path
        // report through it.
        if (reporter == null) {
            reporter = new AdEventReporter(context, appId);
        }

        SharedPools.executeSyncImmediate(new Runnable() {
            @Override
            public final void run() {
                // Index 0 is sent as lat and index 1 as lon, so the array needs at least two
                // elements.
                double[] location = LocationService.getInstance().getLocation();

                final String requestId = GuidProvider.generateUuid();

                // A request for page 1 counts as a pull-down. This changes the downPullTimes value
                // sent and whether downPullCount grows after a successful reply.
                boolean downPull = false;
                if (pages == 1) {
                    downPull = true;
                }
                // Stays null if building fails; any exception while building or encoding goes to
                // the catch, which returns before execute is called.
                NetRequest httpRequest = null;
                try {
                    // Gathers identifiers from OpenIdManager, device, build, network, carrier,
                    // screen and locale data. Longitude and latitude are turned into strings and
                    // each passed through a different StHelper value call before sending, and
                    // timeStamp is the time of building.
                    AdContentRequestHeader requestHeader = new AdContentRequestHeader.Builder()
                            .requestId(requestId)
                            .imei(OpenIdManager.getInstance().getClientKey())
                            .ouId(OpenIdManager.getInstance().getOaid())
                            .duId(OpenIdManager.getInstance().getVaid())
                            .guId(OpenIdManager.getInstance().getGuid())
                            .ouidStatus(OpenIdManager.getInstance().checkSupported())
                            .anId(StHelper.getAnId2(context))
                            .mac(StHelper.getMac2(context))
                            .androidVersion(BuildInfo.getOsVersion())
                            .osVersion(SystemProps.getVersionProperty())
                            .romVersion(SystemProps.getVendorProperty())
                            .manu(BrandStore.loadBrand(context))
                            .model(BuildInfo.getModel())
                            .net(getNetType(context))
                            .carrier(getCarrier(context))
                            .appStoreVc(SysInfoHelper.getSysIntValue(context))
                            .appStoreVn(SysInfoHelper.getSysStringValue(context))
                            .instantAppVc(ServiceHolder.getInstance().getTitle())
                            .instantGameVc(ServiceHolder.getInstance().getSummary())
                            .lon(StHelper.getMappedCryptValue(context, String.valueOf(location[1])))
                            .lat(StHelper.getSecondaryCryptValue(context, String.valueOf(location[0])))
                            .language(LocaleInfo.getLanguage())
                            .screenH(DisplayUtils.getScreenHeight(context))
                            .screenW(DisplayUtils.getScreenWidth(context))
                            .screenOri(DisplayUtils.getInverseRotation(context))
                            .ua(getUserAgent())
                            .region(DeviceIdStore.getDeviceId(context))
                            .timeStamp(System.currentTimeMillis())
                            .sdkVc(100)
                            .sdkVn(decode(74, 79, 1474))
                            .build();

                    // The ad part carries only the position id and a fixed size value from decode.
                    AdContentRequestDataAd adData = new AdContentRequestDataAd.Builder()
                            .posId(posId).posSize(decode(79, 82, 7387)).build();
                    // pages is sent with the content part as well as being used for the pull-down
                    // check above.
                    AdContentRequestDataContent conData = new AdContentRequestDataContent.Builder()
                            .channelID(channelId).contentPlatform(contentPlatform).pages(pages).build();
                    // versionCode is sent as a string. wheelBrush takes sequenceNo as it is at
                    // build time, before any increment from this request's reply.
                    AdContentRequestData data = new AdContentRequestData.Builder().appID(appId)
                            .pkgName(pkgName)
                            .versionCode(String.valueOf(versionCode))
                            .versionName(versionName)
                            .wheelBrush(sequenceNo)
                            .downPullTimes(downPull ? downPullCount + 1 : downPullCount)
                            .adData(adData).conData(conData).build();

                    // The protocol version is also a fixed value from decode.
                    Request request = new Request.Builder().protocolVersion(decode(82, 85, 845))
                            .header(requestHeader)
                            .data(data).build();

                    LoganLogger.info(decode(85, 94, 1751), decode(94, 112, 3801) + request.toString());

                    // Four headers are always set, the last holding the app token built from the
                    // context; a fifth is added only when the body is compressed.
                    Map<String, String> header = new HashMap<String, String>();
                    header.put(decode(112, 124, 7327), decode(124, 146, 9189));
                    header.put(decode(146, 161, 6279), decode(161, 165, 9116));
                    header.put(decode(165, 171, 9294), decode(171, 193, 72));
                    header.put(decode(193, 203, 3635), AppTokenBuilder.buildAppToken(context));
                    // The size check applies to the encoded body, so a 1024-byte body is
                    // compressed and a 1023-byte body is sent as is.
                    byte[] body = request.encode();
                    //大于1K，压缩报文
                    if (body.length >= 1024) {
                        LoganLogger.debug(decode(203, 212, 5424), decode(212, 252, 4756));
                        body = CompressUtils.compress(body);
                        header.put(decode(252, 268, 9198), decode(268, 272, 5283));
                    }

                    // The URL comes from ServerAddress.resolve with a decoded base and the
                    // "content" key; the headers go with the body.
                    httpRequest = new NetRequest.Builder()
                            .setMethod(decode(272, 276, 8646))
                            .setUrl(ServerAddress.resolve(decode(276, 313, 9545), "content"))
                            .setData(body)
                            .setHeaderMap(header)
                            .build();

                } catch (Exception e) {
                    // Result -2 is reported for build failures, HTTP failures, a missing body and
                    // empty reply data. A later failure to decode the reply reports no event.
                    LoganLogger.info(decode(731, 740, 1159), decode(740, 752, 9651) + e);
                    reporter.reportActionEvent(posId, sequenceNo, requestId, -2);
                    if (listener != null) {
                        listener.onError(decode(752, 766, 7937));
                    }
                    return;
                }

                // May return null, which the next check treats as a failure.
                NetResponse httpResponse = NetManager.getInstance().execute(context, httpRequest);

                // Anything but exactly 200 fails, other 2xx codes included; the response is closed
                // only when it exists.
                if (httpResponse == null || httpResponse.code != 200) {
                    LoganLogger.info(decode(686, 695, 2092), decode(695, 708, 6113)
                            + (httpResponse == null ? decode(708, 712, 1876)
                            : decode(712, 717, 7413) + httpResponse.code));
                    reporter.reportActionEvent(posId, sequenceNo, requestId, -2);
                    if (listener != null) {
                        listener.onError(decode(717, 731, 5104));
                    }
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                    return;
                }
                // A 200 reply without a body is reported and closed like the other failures.
                if (httpResponse.body == null) {
                    LoganLogger.info(decode(313, 322, 8344), decode(322, 357, 2429));
                    reporter.reportActionEvent(posId, sequenceNo, requestId, -2);
                    if (listener != null) {
                        listener.onError(decode(357, 371, 7839));
                    }
                    httpResponse.close();
                    return;
                }

                // Becomes true only when one named response header equals a fixed value, ignoring
                // case. A missing header map or header leaves it false, and the bytes are used as
                // they came.
                boolean isAccept = false;
                if (httpResponse.headers != null) {
                    String value = httpResponse.headers.get(decode(371, 387, 1137));
                    if (value != null) {
                        isAccept = decode(387, 391, 13).equalsIgnoreCase(value);
                    }
                }
                // Reads the whole body into memory before any decompression.
                byte[] bytes = FileUtils.readStreamToBytes(httpResponse.body);
                LoganLogger.debug(decode(391, 400, 5355), decode(400, 415, 570) + isAccept);
                if (isAccept) {
                    try {
                        // An IOException from decompression sets bytes to null, which sends the
                        // request into the empty-data failure below.
                        bytes = CompressUtils.decompress(bytes);
                    } catch (java.io.IOException e) {
                        bytes = null;
                    }
                }
                // A zero-length result counts as a failure just like null.
                if (bytes == null || bytes.length <= 0) {
                    LoganLogger.info(decode(635, 644, 6387), decode(644, 672, 1765));
                    reporter.reportActionEvent(posId, sequenceNo, requestId, -2);
                    if (listener != null) {
                        listener.onError(decode(672, 686, 2324));
                    }
                } else {
                    try {
                        // Parses the bytes with the generated ADAPTER. Any exception from here to
                        // the end of the switch goes to the catch below, which notifies the
                        // listener but reports no event.
                        Response response = Response.ADAPTER.decode(bytes);

                        // The server's result code is reported unchanged, before the switch acts
                        // on it.
                        reporter.reportActionEvent(posId, sequenceNo, requestId, response.code);

                        LoganLogger.info(decode(415, 424, 6471), decode(424, 438, 7420) + response.toString());
                        LoganLogger.debug(decode(438, 447, 9019), decode(447, 463, 3231) + response.code);

                        // Code 0 carries content and maybe ads, code 1 carries content only, and
                        // 99 and all other codes end in onError. Only codes 0 and 1 advance the
                        // counters.
                        switch (response.code) {
                            case 0:
                                // Code 0 without content ends in onError and does not advance
                                // sequenceNo or downPullCount.
                                if (response.data.contentData == null) {
                                    LoganLogger.debug(decode(509, 518, 1171), decode(518, 539, 1437));
                                    if (listener != null) {
                                        listener.onError(decode(539, 553, 1259));
                                    }
                                    break;
                                }

                                // The counters rise before the list is built, so the new items
                                // carry the new sequenceNo. A pull-down also increments
                                // downPullCount to match what was sent.
                                sequenceNo++;
                                if (downPull) {
                                    downPullCount++;
                                }
                                List<AdContentResponseDataContent> contentList = response.data.contentData;
                                List<Ad> adList = null;
                                List<Integer> strategyList = null;
                                long expireSeconds = 0;
                                // Ads, rendering positions and expiry are used only when both
                                // adData and adPosData exist. Otherwise adList stays null and
                                // buildContentList places no ads.
                                if (response.data.adData != null && response.data.adData.adPosData != null) {
                                    adList = filterInstalledAds(context, response.data.adData.adPosData.ads);
                                    strategyList = response.data.renderingStrategy;
                                    expireSeconds = response.data.adData.expireSeconds.intValue();
                                }
                                // The list is built only when there is a listener, but the
                                // counters above have already moved either way.
                                if (listener != null) {
                                    List<ContentItem> dataList = buildContentList(context, posId,
                                            traceId, contentList, adList, strategyList, expireSeconds);
                                    String cp = response.data.contentPlatform;
                                    listener.onSuccess(dataList, cp);
                                }
                                break;
                            // Code 99 logs the server's desc and ends in onError without touching
                            // the counters.
                            case 99:
                                LoganLogger.debug(decode(553, 562, 997), decode(562, 585, 4851) + response.desc);

                                if (listener != null) {
                                    listener.onError(decode(585, 599, 9282));
                                }
                                break;
                            // Code 1 advances the counters like code 0 but builds content with no
                            // ads, no positions and zero expiry.
                            case 1:
                                sequenceNo++;
                                if (downPull) {
                                    downPullCount++;
                                }

                                if (listener != null) {
                                    List<ContentItem> dataList = buildContentList(context, posId,
                                            traceId, response.data.contentData, null, null, 0);
                                    String cp = response.data.contentPlatform;
                                    listener.onSuccess(dataList, cp);
                                }
                                break;
                            // Any other code logs desc and ends in onError with no counter change.
                            default:
                                LoganLogger.debug(decode(463, 472, 9889), decode(472, 495, 7391) + response.desc);

                                if (listener != null) {
                                    listener.onError(decode(495, 509, 1569));
                                }
                                break;
                        }

                    } catch (Exception e) {
                        // This path closes the response and returns, so the close at the end is
                        // not reached twice.
                        LoganLogger.info(decode(599, 608, 5372), decode(608, 621, 5067), e);
                        if (listener != null) {
                            listener.onError(decode(621, 635, 7990));
                        }
                        httpResponse.close();
                        return;
                    }
                }

                // Reached on every path not returned above, so the response is closed here after
                // success or a handled error code.
                if (httpResponse != null) {
                    httpResponse.close();
                }
            }
        });
    }

    // Maps the device's network type to the value sent in the request header
    private static String getNetType(Context context) {
        // This default is returned when the context is null or the type name matches none of the
        // four checked names.
        String net = decode(21, 27, 7737);
        if (context != null) {
            String type = NetworkUtils.getNetworkTypeName(context);
            if (type.equals(decode(27, 31, 77))) {
                net = decode(37, 41, 12);
            } else if (type.equals(decode(31, 33, 8162))) {
                net = decode(41, 43, 9609);
            } else if (type.equals(decode(33, 35, 7064))) {
                net = decode(43, 45, 3290);
            } else if (type.equals(decode(35, 37, 1218))) {
                net = decode(45, 47, 665);
            }
        }
        return net;
    }

    // Maps the subscriber operator to the value sent in the request header
    private static String getCarrier(Context context) {
        // Stays an empty string when the context is null or the operator matches none of the three
        // checked values.
        String carrier = "";
        if (context != null) {
            String operator = TelephonyHelper.getSubscriberOperator(context);
            if (operator.equals(decode(47, 53, 655))) {
                carrier = decode(68, 70, 7951);
            } else if (operator.equals(decode(53, 59, 2804))) {
                carrier = decode(70, 74, 2017);
            } else if (operator.equals(decode(59, 66, 9859))) {
                carrier = decode(66, 68, 8233);
            }
        }
        return carrier;
    }

    /**
     * Builds the item list from the content list and places each ad before the content item at its
     * given position. Example: content [c0,c1,c2], positions [0,2] and ads [A,B] give
     * [A,c0,c1,B,c2], with A and B given indexes 1 and 2.
     */
    private List<ContentItem> buildContentList(Context context, String posId, String traceId,
                                     List<AdContentResponseDataContent> dataList,
                                     List<Ad> adList, List<Integer> strategyList,
                                     long expireSeconds) {

        List<ContentItem> list = new ArrayList<ContentItem>();
        // Null or empty content gives an empty list even if ads exist, since ads are placed only
        // inside the content loop.
        if (dataList == null || dataList.size() <= 0) {
            return list;
        }

        // With both values at MAX_VALUE, adIndex < minIndex is false, so no ads are placed.
        // Otherwise minIndex is the smaller of the two sizes, and extra ads or positions are
        // ignored.
        int adIndex = Integer.MAX_VALUE;
        int minIndex = Integer.MAX_VALUE;
        if (adList != null && adList.size() > 0 && strategyList != null && strategyList.size() > 0) {
            minIndex = Math.min(adList.size(), strategyList.size());
            adIndex = 0;
        }

        // Image data is gathered for ads of one style code that have at least one material. Only
        // the first material is used, and a missing md5 becomes an empty string.
        Set<MaterialFileData> imgDatas = new HashSet<MaterialFileData>();
        for (int i = 0; i < dataList.size(); i++) {
            // Each content item gets the current sequenceNo and the shared reporter.
            ContentAdImpl ad = new ContentAdImpl(dataList.get(i), posId, traceId, sequenceNo, reporter);

            // Only the next pending position is checked, by equality with i. Positions out of
            // order, or at or beyond the content size, stop any later ads from being placed:
            // positions [2,1] place only the first ad.
            if (adIndex < minIndex) {
                int pos = strategyList.get(adIndex);
                if (pos == i) {
                    Ad tempAd = adList.get(adIndex);

                    // A null ad skips the image step, but a ContentAd is still built from it and
                    // added.
                    if (tempAd != null) {
                        if (decode(0, 1, 5758).equals(tempAd.styleCode) && tempAd.mats != null && tempAd.mats.size() > 0) {
                            Mat mat = tempAd.mats.get(0);
                            MaterialFileData imgData = new MaterialFileData();
                            imgData.setUrl(mat.url);
                            imgData.setMd5(mat.md5 != null ? mat.md5 : "");
                            imgData.setSavePath(StoragePaths.getSavePath(context, mat.url));
                            imgDatas.add(imgData);
                        }
                    }

                    // The pre-increment passes a 1-based ad index and moves on to the next
                    // position in one step.
                    list.add(new ContentAd(context, tempAd, ++adIndex, posId, traceId, expireSeconds, sequenceNo, reporter));
                }
            }
            list.add(ad);
        }
        // The collected image set is passed to ImageLoader only when it is not empty, and the
        // call's result is not used.
        if (imgDatas.size() > 0) {
            ImageLoader.getInstance().hasCached(imgDatas);
        }
        return list;
    }

    /**
     * Returns the same list when it is null or empty, and otherwise a new list. Ads of other type
     * codes are kept. Ads of the checked type are kept when their package is empty or not
     * installed, and otherwise dropped with a log line.
     */
    private static List<Ad> filterInstalledAds(Context context, List<Ad> ads) {
        if (ads == null || ads.size() <= 0) {
            return ads;
        }
        List<Ad> adList = new ArrayList<Ad>();
        for (Ad ad : ads) {
            if (!decode(1, 2, 6704).equals(ad.typeCode)) {
                adList.add(ad);
            } else if (TextUtils.isEmpty(ad.pkg) || !PackageHelper.isPackageInstalled(context, ad.pkg)) {
                adList.add(ad);
            } else {
                LoganLogger.debug(decode(2, 11, 8955), decode(11, 21, 6922) + ad);
            }
        }
        return adList;
    }

    /**
     * Reads a system property for the user agent. An exception leaves the empty string, and a
     * missing property gives null, which is passed on to the header.
     */
    private static String getUserAgent() {
        String userAgent = "";
        try {
            userAgent = System.getProperty(decode(766, 776, 549));
        } catch (Exception e) {
            LoganLogger.info(decode(776, 785, 7309), "", e);
        }
        LoganLogger.debug(decode(785, 794, 8266),
                decode(794, 807, 8721) + (userAgent != null ? userAgent : decode(807, 811, 1831)));
        return userAgent;
    }

    /**
     * Rebuilds a string by XOR-ing each table entry in [start, end) with the key and casting to
     * char. The result length is end minus start, and the range must lie within encodedStrings.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * onSuccess gets the merged item list and the reply's content platform; onError gets a fixed
     * message string.
     */
    public interface ContentAdListener {
        void onSuccess(List<ContentItem> list, String contentPlatform);

        void onError(String e);
    }
    /**
     * The character table for decode; each call reads a slice of it by start and end offsets.
     */
    private static short[] encodedStrings = {5706, 6658, 8888, 8852, 8853, 8847, 8862, 8853, 8847, 8890, 8863, 7020, 7011, 7014, 7038, 7023, 7032, 6954, 7019, 7022, 6960, 7788, 7799, 7794, 7799, 7798, 7790, 58, 36, 43, 36, 8150, 8069, 7083, 7167, 1264, 1189, 91, 69, 74, 69, 9661, 9678, 3305, 3229, 683, 734, 762, 737, 742, 748, 736, 738, 2713, 2715, 2710, 2717, 2712, 2705, 9975, 9958, 9967, 9958, 9952, 9964, 9966, 21788, 28616, -24741, -28907, 18892, 20764, 32282, 21833, 1523, 1516, 1522, 1516, 1522, 7403, 7331, 7403, 892, 867, 893, 1684, 1720, 1721, 1699, 1714, 1721, 1699, 1686, 1715, 3738, 3766, 3767, 3757, 3772, 3767, 3757, 3736, 3773, 3833, 3755, 3772, 3752, 3756, 3757, 3754, 3757, 3811, 7388, 7408, 7409, 7403, 7418, 7409, 7403, 7346, 7371, 7398, 7407, 7418, 9092, 9109, 9109, 9097, 9100, 9094, 9092, 9105, 9100, 9098, 9099, 9162, 9117, 9160, 9109, 9111, 9098, 9105, 9098, 9095, 9104, 9091, 6342, 6372, 6372, 6370, 6391, 6387, 6314, 6338, 6377, 6372, 6376, 6371, 6382, 6377, 6368, 9211, 9190, 9205, 9196, 9231, 9261, 9261, 9259, 9278, 9274, 41, 56, 56, 36, 33, 43, 41, 60, 33, 39, 38, 103, 48, 101, 56, 58, 39, 60, 39, 42, 61, 46, 3681, 3676, 3654, 3655, 3670, 3614, 3703, 3666, 3655, 3666, 5491, 5471, 5470, 5444, 5461, 5470, 5444, 5489, 5460, 4848, 4853, 4832, 4853, 4794, 4856, 4849, 4858, 4851, 4832, 4860, 4788, 4778, 4777, 4788, 4773, 4772, 4774, 4768, 4788, 4792, 4858, 4849, 4849, 4848, 4788, 4851, 4846, 4861, 4836, 4788, 4855, 4859, 4857, 4836, 4838, 4849, 4839, 4839, 4794, 9133, 9089, 9088, 9114, 9099, 9088, 9114, 9155, 9131, 9088, 9101, 9089, 9098, 9095, 9088, 9097, 5316, 5337, 5322, 5331, 8598, 8585, 8597, 8594, 9505, 9533, 9533, 9529, 9530, 9587, 9574, 9574, 9512, 9514, 9575, 9512, 9517, 9530, 9575, 9505, 9516, 9520, 9533, 9512, 9529, 9508, 9510, 9515, 9504, 9575, 9514, 9510, 9508, 9574, 9529, 9532, 9509, 9509, 9574, 9512, 9514, 8411, 8439, 8438, 8428, 8445, 8438, 8428, 8409, 8444, 2319, 2328, 2318, 2317, 2322, 2323, 2318, 2328, 2397, 2331, 2332, 2324, 2321, 2397, 2314, 2324, 2313, 2325, 2397, 2324, 2323, 2317, 2312, 2313, 2350, 2313, 2319, 2328, 2332, 2320, 2397, 2323, 2312, 2321, 2321, 7914, 7921, 7924, 7921, 7920, 7912, 7921, 7871, 7930, 7917, 7917, 7920, 7917, 7857, 1074, 1054, 1055, 1029, 1044, 1055, 1029, 1116, 1076, 1055, 1042, 1054, 1045, 1048, 1055, 1046, 106, 119, 100, 125, 5288, 5252, 5253, 5279, 5262, 5253, 5279, 5290, 5263, 596, 607, 607, 606, 623, 596, 633, 597, 599, 586, 584, 607, 585, 585, 519, 6404, 6440, 6441, 6451, 6434, 6441, 6451, 6406, 6435, 7310, 7321, 7311, 7308, 7315, 7314, 7311, 7321, 7388, 7320, 7325, 7304, 7325, 7366, 9080, 9044, 9045, 9039, 9054, 9045, 9039, 9082, 9055, 3323, 3312, 3277, 3322, 3308, 3311, 3312, 3313, 3308, 3322, 3263, 3324, 3312, 3323, 3322, 3237, 9954, 9934, 9935, 9941, 9924, 9935, 9941, 9952, 9925, 7341, 7354, 7340, 7343, 7344, 7345, 7340, 7354, 7423, 7353, 7358, 7350, 7347, 7423, 7336, 7350, 7339, 7351, 7423, 7346, 7340, 7352, 7397, 1620, 1615, 1610, 1615, 1614, 1622, 1615, 1537, 1604, 1619, 1619, 1614, 1619, 1551, 1232, 1276, 1277, 1255, 1270, 1277, 1255, 1234, 1271, 1519, 1528, 1518, 1517, 1522, 1523, 1518, 1528, 1469, 1534, 1522, 1523, 1513, 1528, 1523, 1513, 1469, 1523, 1512, 1521, 1521, 1182, 1157, 1152, 1157, 1156, 1180, 1157, 1227, 1166, 1177, 1177, 1156, 1177, 1221, 934, 906, 907, 913, 896, 907, 913, 932, 897, 4737, 4758, 4736, 4739, 4764, 4765, 4736, 4758, 4819, 4757, 4754, 4762, 4767, 4819, 4740, 4762, 4743, 4763, 4819, 4766, 4736, 4756, 4809, 9271, 9260, 9257, 9260, 9261, 9269, 9260, 9314, 9255, 9264, 9264, 9261, 9264, 9324, 5311, 5267, 5266, 5256, 5273, 5266, 5256, 5309, 5272, 5049, 5038, 5048, 5051, 5028, 5029, 5048, 5038, 5099, 5037, 5034, 5026, 5031, 8003, 8024, 8029, 8024, 8025, 8001, 8024, 7958, 8019, 8004, 8004, 8025, 8004, 7960, 6320, 6300, 6301, 6279, 6294, 6301, 6279, 6322, 6295, 1687, 1664, 1686, 1685, 1674, 1675, 1686, 1664, 1733, 1667, 1668, 1676, 1673, 1733, 1682, 1676, 1681, 1677, 1733, 1665, 1668, 1681, 1668, 1733, 1675, 1680, 1673, 1673, 2401, 2426, 2431, 2426, 2427, 2403, 2426, 2356, 2417, 2406, 2406, 2427, 2406, 2362, 2159, 2115, 2114, 2136, 2121, 2114, 2136, 2157, 2120, 6035, 6020, 6034, 6033, 6030, 6031, 6034, 6020, 6081, 6023, 6016, 6024, 6029, 1850, 1825, 1848, 1848, 7318, 7322, 7313, 7312, 7375, 4997, 5022, 5019, 5022, 5023, 4999, 5022, 5072, 5013, 4994, 4994, 5023, 4994, 5086, 1220, 1256, 1257, 1267, 1250, 1257, 1267, 1222, 1251, 9665, 9686, 9666, 9670, 9686, 9664, 9671, 9619, 9685, 9682, 9690, 9695, 8052, 8047, 8042, 8047, 8046, 8054, 8047, 7969, 8036, 8051, 8051, 8046, 8051, 7983, 589, 593, 593, 597, 523, 580, 578, 576, 587, 593, 7374, 7394, 7395, 7417, 7400, 7395, 7417, 7372, 7401, 8201, 8229, 8228, 8254, 8239, 8228, 8254, 8203, 8238, 8822, 8820, 8805, 8772, 8802, 8820, 8803, 8784, 8822, 8820, 8831, 8805, 8748, 1865, 1874, 1867, 1867};
}
