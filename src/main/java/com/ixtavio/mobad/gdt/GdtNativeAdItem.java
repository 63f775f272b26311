/*
 * Adapts one SDK native unified ad to the app's INativeAd interface, and receives that ad's event
 * callbacks because the constructor registers this object as its NativeADEventListener.
 * Construction wraps a MediaView in a SplashContainerView whose visibility callback resumes the
 * ad. bindMediaView later moves that container into a frame the caller supplies and binds the
 * video with a fixed VideoOption, forwarding start, completion and error events to a
 * NativeAdVideoListener. Exposure and click callbacks report statistics under the slot id and
 * notify the INativeAdListener given to setListener. Log text, action labels and statistic keys
 * come from decode, which XORs ranges of a static short table.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.nativead.INativeAd;
import com.ixtavio.mobad.ad.nativead.INativeAdListener;
import com.ixtavio.mobad.ad.nativead.MaterialData;
import com.ixtavio.mobad.ad.nativead.MaterialDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdVideoListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 优量汇信息流适配
 *
 * 直出 广点通
 */
public final class GdtNativeAdItem implements INativeAd, NativeADEventListener {
    // 编码后的字符串数据，由 decode 按区间和密钥还原
    private static short[] encoded = {7991, 7988, 7972, 7998, 7953, 7940, 7961, 7942, 7953, 7985, 7956, 7942, 7953, 7966,
            7955, 7957, 7988, 7953, 7940, 7953, 1343, 1332, 1331, 1337, 1296, 1336, 1337, 1332, 1340, 1291, 1332, 1336,
            1322, 1405, 1343, 1320, 1321, 1405, 1339, 1327, 1340, 1328, 1336, 1297, 1340, 1316, 1330, 1320, 1321, 1405,
            1332, 1326, 1405, 1331, 1320, 1329, 1329, 2678, 2654, 2655, 2642, 2650, 2669, 2642, 2654, 2636, 2587, 2648,
            2644, 2645, 2632, 2639, 2650, 2642, 2645, 2654, 2633, 2587, 2642, 2632, 2587, 2645, 2638, 2647, 2647, 307,
            304, 288, 314, 277, 256, 285, 258, 273, 309, 272, 258, 277, 282, 279, 273, 304, 277, 256, 277, 1892, 1893,
            1918, 1891, 1900, 1907, 1861, 1892, 1867, 1902, 1868, 1899, 1891, 1894, 1903, 1902, 1834, 1897, 1893, 1902,
            1903, 1847, 1851, 1850, 1848, 1851, 1850, 1830, 1895, 1913, 1901, 1847, 1450, 1449, 1465, 1443, 1420, 1433,
            1412, 1435, 1416, 1452, 1417, 1435, 1420, 1411, 1422, 1416, 1449, 1420, 1433, 1420, 9797, 9806, 9801, 9795,
            9834, 9794, 9795, 9806, 9798, 9841, 9806, 9794, 9808, 9735, 9797, 9810, 9811, 9735, 9802, 9833, 9798, 9811,
            9806, 9809, 9794, 9827, 9798, 9811, 9798, 9735, 9806, 9812, 9735, 9801, 9810, 9803, 9803, 30656, 22146,
            18802, -30716, 21055, 29565, 17763, 21901, 22784, 22787, 22803, 22793, 22822, 22835, 22830, 22833, 22818,
            22790, 22819, 22833, 22822, 22825, 22820, 22818, 22787, 22822, 22835, 22822, 31895, 31892, 31876, 31902,
            31921, 31908, 31929, 31910, 31925, 31889, 31924, 31910, 31921, 31934, 31923, 31925, 31892, 31921, 31908,
            31921, 31984, 31935, 31934, 31889, 31892, 31891, 31932, 31929, 31923, 31931, 31925, 31924, 31651, 31648,
            31664, 20144, 19300, -14915, -14914, -14930, -14924, -14949, -14962, -14957, -14964, -14945, -14917, -14946,
            -14964, -14949, -14956, -14951, -14945, -14914, -14949, -14962, -14949, -7292, -7289, -7273, -7283, -7262,
            -7241, -7254, -7243, -7258, -7294, -7257, -7243, -7262, -7251, -7264, -7258, -7289, -7262, -7241, -7262,
            -7197, -7252, -7251, -7294, -7289, -7290, -7247, -7247, -7252, -7247, -7197, -7250, -7248, -7260, -7170,
            -6922, -6923, -6939, -6991, -6924, -6941, -6941, -6914, -6941, -6991, -6916, -6942, -6922, -6997, 10010,
            10009, 9993, 10003, 10044, 10025, 10036, 10027, 10040, 10012, 10041, 10027, 10044, 10035, 10046, 10040,
            10009, 10044, 10025, 10044, 11254, 11253, 11237, 11263, 11216, 11205, 11224, 11207, 11220, 11248, 11221,
            11207, 11216, 11231, 11218, 11220, 11253, 11216, 11205, 11216, 11153, 11230, 11231, 11248, 11253, 11252,
            11209, 11201, 11230, 11202, 11220, 11221, 14996, 14999, 14983, 2251, 2248, 2264, 2242, 2285, 2296, 2277,
            2298, 2281, 2253, 2280, 2298, 2285, 2274, 2287, 2281, 2248, 2285, 2296, 2285, 3727, 3724, 3740, 3718, 3753,
            3772, 3745, 3774, 3757, 3721, 3756, 3774, 3753, 3750, 3755, 3757, 3724, 3753, 3772, 3753, 3816, 3751, 3750,
            3721, 3724, 3739, 3772, 3753, 3772, 3773, 3771, 3723, 3744, 3753, 3750, 3759, 3757, 3756};

    // 优量汇 native广告
    public NativeUnifiedADData adData;

    /**
     * Receives error, exposure and click events; it may be null, so each use checks it first, and
     * destroy sets it back to null.
     */
    private INativeAdListener listener;

    //创建并持有一个先下类，用来包裹优量汇的视频素材
    private SplashContainerView container;
    //视频素材
    private MediaView mediaView;
    /**
     * Replaced on every bindMediaView call that gets past the context check, and read by the media
     * callbacks and the posted error Runnable when they fire.
     */
    NativeAdVideoListener videoListener;

    /**
     * Set on the first exposure so that reporting and listener notification happen at most once
     * for this item.
     */
    private boolean exposed = false;
    /**
     * Passed negated to reportStatus, so only the first click's report carries true; it never
     * resets.
     */
    private boolean clicked = false;
    /**
     * These video defaults are read only once, when the constructor builds videoOption, so
     * changing them later has no effect on playback.
     */
    private int autoPlayPolicy = 0;
    private boolean autoPlayMuted = true;
    private boolean needCoverImage = true;
    private boolean needProgressBar = true;
    private boolean enableDetailPage = true;
    private boolean enableUserControl = false;
    //优量汇的视频配置
    private VideoOption videoOption;
    /**
     * Key under which StatisticReporter records this item's exposure and click statistics.
     */
    private String slotId;

    //优量汇的广告来源
    private MaterialData adSource;
    /**
     * Lazily built caches that stay null until their getters first produce a list.
     */
    private List<MaterialData> imageList;
    private List<MaterialData> iconList;

    /**
     * The ad's status changes are only logged; nothing is forwarded to the listener.
     */
    @Override
    public final void onADStatusChanged() {
        LoganLogger.debug(decode(383, 403, 2188), decode(403, 441, 3784));

    }

    @Override
    public final void onADError(final AdError adError) {
        // Logs the SDK message, then forwards a converted code and a prefixed message if a
        // listener is set.
        LoganLogger.debug(decode(259, 279, -14854), decode(279, 314, -7229) + adError.getErrorMsg());

        if (listener != null) {
            // The code passed on is ErrorCodeMapper.convert's result, not the raw SDK code; the
            // message is a decoded prefix followed by the SDK's text.
            listener.onAdError(ErrorCodeMapper.convert(adError.getErrorCode()), decode(314, 328, -7023) + adError.getErrorMsg());
        }
    }

    @Override
    public final String getTitle() {
        return adData.getTitle();
    }

    @Override
    public final String getDesc() {
        return adData.getDesc();
    }

    /**
     * Returns the cached list if present. Otherwise it builds a one-entry list from the icon URL,
     * with an empty second argument. When the URL is empty, the method returns null and the cache
     * stays null, so the next call checks the URL again.
     */
    @Override
    public final List<MaterialData> getIconList() {
        if (iconList != null) {
            return iconList;
        }
        if (!TextUtils.isEmpty(adData.getIconUrl())) {
            iconList = new ArrayList<MaterialData>();
            iconList.add(new MaterialDataImpl(adData.getIconUrl(), ""));
        }
        return  iconList;
    }

    /**
     * Unlike the icon list, this list is never null and is cached even when it is empty.
     */
    @Override
    public final List<MaterialData> getImageList() {
        if (imageList != null) {
            return imageList;
        }
        // Pattern type 3 copies every URL from getImgList. For example, three URLs give three
        // MaterialDataImpl entries, and a null list gives an empty one.
        if(adData.getAdPatternType() == 3){
            imageList = new ArrayList<MaterialData>();
            if( adData.getImgList() != null) {
                for (String s : adData.getImgList()) {
                    imageList.add(new MaterialDataImpl(s, ""));
                }
            }
        }else{
            // Every other pattern type yields at most one entry, taken from the single image URL.
            imageList = new ArrayList<MaterialData>();
            if (!TextUtils.isEmpty(adData.getImgUrl())) {
                imageList.add(new MaterialDataImpl(adData.getImgUrl(), ""));
            }
        }
        return  imageList;
    }

    @Override
    public final String getExtraInfo() {
        // No extra information is exposed for this ad source; the result is always an empty
        // string.
        return "";
    }

    @Override
    public final String getActionText() {
        // Chooses between two four-character decoded labels: one for app ads, the other for all
        // other ads.
        if (adData.isAppAd()) {

            return decode(194, 198, 1913);
        }
        return decode(198, 202, 8838);
    }

    @Override
    public final int getCreativeType() {
        // Translates the SDK pattern types 1, 2, 3 and 4 into creative types 3, 13, 8 and 6; any
        // other pattern type gives 0.
        switch (adData.getAdPatternType()) {
            case 1:
                return 3;
            case 2:
                return 13;
            case 3:
                return 8;
            case 4:
                return 6;
            default:
                return 0;
        }
    }

    @Override
    public final MaterialData getAdSource() {
        // Returns the object passed to the constructor, unchanged.
        return adSource;
    }

    /**
     * 优量汇的构造函数
     */
    public GdtNativeAdItem(Context context, final NativeUnifiedADData adData, String slotId, final MaterialData adSource) {
        // adData must be non-null, because the third statement dereferences it to register this
        // object for click, exposure, status and error events.
        this.adData = adData;
        this.adSource = adSource;
        this.adData.setNativeAdEventListener(this);
        this.slotId = slotId;

        // Built from the field defaults: muted autoplay, policy 0, cover image, progress bar,
        // detail page enabled and user controls disabled.
        videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(autoPlayMuted)  // 是否静音
                .setAutoPlayPolicy(autoPlayPolicy)  // 自动播放
                .setNeedCoverImage(needCoverImage)  // 显示封面
                .setNeedProgressBar(needProgressBar) // 显示进度条
                .setEnableDetailPage(enableDetailPage)  // 点击打开落地页
                .setEnableUserControl(enableUserControl)  // 控制按钮
                .build();


        // The container and media view are created once per item and reused by every later
        // bindMediaView call.
        container = new SplashContainerView(context);
        //初始化媒体区域控件
        mediaView = new MediaView(context);
        container.addView(mediaView);
        // When the container reports that it is visible, the ad is resumed; the null check covers
        // adData being reassigned, since the field is public.
        container.setListener(new SplashContainerView.VisibleListener() {
            @Override
            public void onVisible() {
                if (GdtNativeAdItem.this.adData != null) {
                    GdtNativeAdItem.this.adData.resume();
                }
            }
        });

    }
    //核心的代码
    @Override
    public final void bindMediaView(final Context context, FrameLayout videoContainer, final NativeAdVideoListener listener) {
        //若传入context为空则直接return掉
        if(context == null){
            // A null context returns silently, before videoListener is updated, so no error
            // reaches any listener.
            return;
        }
        // Stored before the container check so that the error path below can notify this listener.
        this.videoListener = listener;
        //若父类传入的视频容器为空 则默认无法播放视频
        if (videoContainer == null) {
            // Without a frame there is nowhere to show the video, so the code logs a warning and
            // prepares an error for the video listener.
            LoganLogger.warn(decode(0, 20, 8048), decode(20, 57, 1373));
            final String errorMsg = decode(57, 85, 2619);
            LoganLogger.debug(decode(85, 105, 372), decode(105, 137, 1802) + errorMsg);
            // The error is posted to the main looper, so the listener gets onVideoError with code
            // 10210 after bindMediaView has returned, not during the call.
            if (this.videoListener != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the videoListener field when the Runnable runs, not the listener
                        // argument captured at post time.
                        GdtNativeAdItem.this.videoListener.onVideoError(10210, errorMsg == null ? "" : errorMsg);
                    }
                });
            }
            return;
        }

        //若广告数据为空则不做展示
        if (adData == null) {
            // Returns after videoListener was already replaced, without notifying it.
            LoganLogger.warn(decode(137, 157, 1517), decode(157, 194, 9767));
            return;
        }

        //将容器空间添加进父类传入的容器中去
        videoContainer.removeAllViews();
        // The container may still sit in a frame from an earlier bind, and Android refuses to add
        // a view that already has a parent, so it is detached first; the caller's frame is also
        // cleared before the add.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        videoContainer.addView(container);

        // Of the media callbacks below, only start, completion and error reach the video listener;
        // the rest just log.
        adData.bindMediaView(mediaView, videoOption,  new NativeADMediaListener() {
            // Per-listener table read only by decodeMedia; each callback decodes a tag range and a
            // message range from it.
            private short[] mediaEncoded = {-16726, -16727, -16711, -16733, -16756, -16743, -16764, -16741, -16760, -16724,
                    -16759, -16741, -16756, -16765, -16754, -16760, -16727, -16756, -16743, -16756, -22739, -22738,
                    -22722, -22748, -22773, -22754, -22781, -22756, -22769, -22741, -22770, -22756, -22773, -22780,
                    -22775, -22769, -22738, -22773, -22754, -22773, -22710, -22779, -22780, -22724, -22781, -22770,
                    -22769, -22779, -22743, -22778, -22781, -22775, -22783, -22769, -22770, -28979, -28978, -28962,
                    -28988, -28949, -28930, -28957, -28932, -28945, -28981, -28946, -28932, -28949, -28956, -28951,
                    -28945, -28978, -28949, -28930, -28949, -29097, -29100, -29116, -29090, -29071, -29084, -29063,
                    -29082, -29067, -29103, -29068, -29082, -29071, -29058, -29069, -29067, -29100, -29071, -29084,
                    -29071, -29136, -29057, -29058, -29114, -29063, -29068, -29067, -29057, -29101, -29057, -29059,
                    -29088, -29060, -29067, -29084, -29067, -29068, -11441, -11444, -11428, -11450, -11415, -11396,
                    -11423, -11394, -11411, -11447, -11412, -11394, -11415, -11418, -11413, -11411, -11444, -11415,
                    -11396, -11415, -6791, -6790, -6806, -6800, -6817, -6838, -6825, -6840, -6821, -6785, -6822, -6840,
                    -6817, -6832, -6819, -6821, -6790, -6817, -6838, -6817, -6882, -6831, -6832, -6808, -6825, -6822,
                    -6821, -6831, -6789, -6836, -6836, -6831, -6836, -6882, -6829, -6835, -6823, -6909, -11877, -11880,
                    -11896, -11812, -11879, -11890, -11890, -11885, -11890, -11841, -11885, -11880, -11879, -11834,
                    -15944, -15887, -15898, -15898, -15877, -15898, -15948, -15879, -15897, -15885, -15954, 27317,
                    27318, 27302, 27324, 27283, 27270, 27291, 27268, 27287, 27315, 27286, 27268, 27283, 27292, 27281,
                    27287, 27318, 27283, 27270, 27283, 32569, 32570, 32554, 32560, 32543, 32522, 32535, 32520, 32539,
                    32575, 32538, 32520, 32543, 32528, 32541, 32539, 32570, 32543, 32522, 32543, 32606, 32529, 32528,
                    32552, 32535, 32538, 32539, 32529, 32567, 32528, 32535, 32522, 5149, 5150, 5134, 5140, 5179, 5166,
                    5171, 5164, 5183, 5147, 5182, 5164, 5179, 5172, 5177, 5183, 5150, 5179, 5166, 5179, 15720, 15723,
                    15739, 15713, 15694, 15707, 15686, 15705, 15690, 15726, 15691, 15705, 15694, 15681, 15692, 15690,
                    15723, 15694, 15707, 15694, 15631, 15680, 15681, 15737, 15686, 15691, 15690, 15680, 15715, 15680,
                    15694, 15691, 15690, 15691, -2166, -2167, -2151, -2173, -2132, -2119, -2140, -2117, -2136, -2164,
                    -2135, -2117, -2132, -2141, -2130, -2136, -2167, -2132, -2119, -2132, -8670, -8671, -8655, -8661,
                    -8700, -8687, -8692, -8685, -8704, -8668, -8703, -8685, -8700, -8693, -8698, -8704, -8671, -8700,
                    -8687, -8700, -8635, -8694, -8693, -8653, -8692, -8703, -8704, -8694, -8663, -8694, -8700, -8703,
                    -8692, -8693, -8702, 2348, 2351, 2367, 2341, 2314, 2335, 2306, 2333, 2318, 2346, 2319, 2333, 2314,
                    2309, 2312, 2318, 2351, 2314, 2335, 2314, 2723, 2720, 2736, 2730, 2693, 2704, 2701, 2706, 2689,
                    2725, 2688, 2706, 2693, 2698, 2695, 2689, 2720, 2693, 2704, 2693, 2756, 2699, 2698, 2738, 2701,
                    2688, 2689, 2699, 2740, 2693, 2705, 2711, 2689, -14994, -14995, -14979, -15001, -15032, -15011,
                    -15040, -15009, -15028, -15000, -15027, -15009, -15032, -15033, -15030, -15028, -14995, -15032,
                    -15011, -15032, -12526, -12527, -12543, -12517, -12492, -12511, -12484, -12509, -12496, -12524,
                    -12495, -12509, -12492, -12485, -12490, -12496, -12527, -12492, -12511, -12492, -12427, -12486,
                    -12485, -12541, -12484, -12495, -12496, -12486, -12537, -12496, -12492, -12495, -12500, -9050,
                    -9051, -9035, -9041, -9088, -9067, -9080, -9065, -9084, -9056, -9083, -9065, -9088, -9073, -9086,
                    -9084, -9051, -9088, -9067, -9088, -12077, -12080, -12096, -12070, -12043, -12064, -12035, -12062,
                    -12047, -12075, -12048, -12062, -12043, -12038, -12041, -12047, -12080, -12043, -12064, -12043,
                    -12108, -12037, -12038, -12094, -12035, -12048, -12047, -12037, -12090, -12047, -12057, -12063,
                    -12039, -12047, -23870, -23871, -23855, -23861, -23836, -23823, -23828, -23821, -23840, -23868,
                    -23839, -23821, -23836, -23829, -23834, -23840, -23871, -23836, -23823, -23836, -18535, -18534,
                    -18550, -18544, -18497, -18518, -18505, -18520, -18501, -18529, -18502, -18520, -18497, -18512,
                    -18499, -18501, -18534, -18497, -18518, -18497, -18434, -18511, -18512, -18552, -18505, -18502,
                    -18501, -18511, -18547, -18518, -18497, -18516, -18518, 1786, 1785, 1769, 1779, 1756, 1737, 1748,
                    1739, 1752, 1788, 1753, 1739, 1756, 1747, 1758, 1752, 1785, 1756, 1737, 1756, 7367, 7364, 7380,
                    7374, 7393, 7412, 7401, 7414, 7397, 7361, 7396, 7414, 7393, 7406, 7395, 7397, 7364, 7393, 7412,
                    7393, 7328, 7407, 7406, 7382, 7401, 7396, 7397, 7407, 7379, 7412, 7407, 7408};

            @Override
            public void onVideoInit() {
                LoganLogger.debug(decodeMedia(195, 215, 27378), decodeMedia(215, 247, 32638));
            }

            @Override
            public void onVideoLoading() {
                LoganLogger.debug(decodeMedia(301, 321, -2099), decodeMedia(321, 356, -8603));
            }


            @Override
            public void onVideoReady() {
                LoganLogger.debug(decodeMedia(409, 429, -15063), decodeMedia(429, 462, -12459));
            }


            @Override
            public void onVideoStart() {
                LoganLogger.debug(decodeMedia(516, 536, -23931), decodeMedia(536, 569, -18466));
                if (GdtNativeAdItem.this.videoListener != null) {
                    GdtNativeAdItem.this.videoListener.onVideoStart();
                }
            }


            @Override
            public void onVideoPause() {
                LoganLogger.debug(decodeMedia(356, 376, 2411), decodeMedia(376, 409, 2788));
            }

            @Override
            public void onVideoResume() {
                LoganLogger.debug(decodeMedia(462, 482, -8991), decodeMedia(482, 516, -12140));
            }


            @Override
            public void onVideoCompleted() {
                LoganLogger.debug(decodeMedia(55, 75, -29046), decodeMedia(75, 112, -29168));
                if (GdtNativeAdItem.this.videoListener != null) {
                    GdtNativeAdItem.this.videoListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(final AdError error) {
                LoganLogger.debug(decodeMedia(112, 132, -11512), decodeMedia(132, 170, -6850) + error.getErrorMsg());
                // The forwarded message joins two decoded fragments, the converted code and the
                // SDK's own error text.
                if (GdtNativeAdItem.this.videoListener != null && error != null) {
                    GdtNativeAdItem.this.videoListener.onVideoError(ErrorCodeMapper.convert(error.getErrorCode()), decodeMedia(170, 184, -11780) + ErrorCodeMapper.convert(error.getErrorCode()) + decodeMedia(184, 195, -15980) + error.getErrorMsg());
                }
            }

            @Override
            public void onVideoStop() {
                LoganLogger.debug(decodeMedia(569, 589, 1725), decodeMedia(589, 621, 7296));
            }

            @Override
            public void onVideoClicked() {
                LoganLogger.debug(decodeMedia(0, 20, -16659), decodeMedia(20, 55, -22678));
            }


            @Override
            public void onVideoLoaded(int duration) {
                LoganLogger.debug(decodeMedia(247, 267, 5210), decodeMedia(267, 301, 15663));
            }

            // 按区间和密钥还原 mediaEncoded 中的字符串
            private String decodeMedia(int start, int end, int key) {
                // Builds a string of end minus start characters, each being mediaEncoded[start +
                // i] XOR key; for example, the range 170 to 184 yields 14 characters. A range
                // outside the table throws.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (mediaEncoded[start + index] ^ key);
                }
                return new String(chars);
            }

        });
    }

    /**
     * Returns true for every instance; adData is not consulted.
     */
    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onADExposed() {
        // Every exposure is logged, but only the first one reports and notifies.
        LoganLogger.debug(decode(328, 348, 10077), decode(348, 380, 11185));

        if (!exposed) {
            // Reports the flag under slotId; inside this branch exposed is still false, so the
            // last argument is true.
            StatisticReporter.getInstance().reportFlag(slotId, decode(380, 383, 15091), !exposed);
            // Set before the listener call, so an exposure raised again from inside onAdExpose is
            // not reported a second time.
            exposed = true;
            if (listener != null) {
                listener.onAdExpose();
            }
        }
    }

    @Override
    public final void onADClicked() {
        // Unlike exposure, every click is reported and forwarded to the listener.
        LoganLogger.debug(decode(202, 222, 22855), decode(222, 254, 31952));
        // The last argument is computed before clicked is set: the first click passes true and
        // every later click passes false.
        StatisticReporter.getInstance().reportStatus(slotId, decode(254, 257, 31684), decode(257, 258, 20097), decode(258, 259, 19285), !clicked);
        clicked = true;
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public final void setListener(INativeAdListener lis) {
        // Replaces any earlier listener; null is allowed, because every caller of the listener
        // checks for null.
        listener = lis;
    }

    @Override
    public final void bindAdToView(Context context, FrameLayout layout, List<View> clickViews) {
        // The layout must really be a NativeAdContainer or the cast throws ClassCastException;
        // null goes in the third parameter, and clickViews lists the views that register clicks.
        adData.bindAdToView(context, (NativeAdContainer) layout, null, clickViews);
    }

    @Override
    public final void destroy() {
        // Clearing the listener first stops later SDK events from reaching it; the adData
        // reference and videoListener are kept.
        listener = null;
        if (adData != null) {
            adData.destroy();
        }
    }

    // 按区间和密钥还原 encoded 中的字符串
    private static String decode(int start, int end, int key) {
        // Same scheme as decodeMedia over the static table; for example, decode(254, 257, key)
        // yields three characters and decode(257, 258, key) yields one.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}
