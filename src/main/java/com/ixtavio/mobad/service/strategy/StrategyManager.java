/*
 * Holds the ad strategy for the current app and answers lookups against it: per-position channel
 * lists, per-format timeouts, app-wide switches and per-channel app IDs and logo URLs. State
 * arrives from three collaborators. StrategyFetchListener and StrategyRequestTask replace the
 * volatile snapshot. StrategyRequestTask and StrategyResultCallback fill the atomic per-position
 * map, and until that map exists lookups parse the raw JSON strings kept in rawStrategies. init
 * must run first: it stores the context and identifiers, creates the fetcher and starts the
 * ThrottledTask whose StrategyScheduler drives loading. parseChannelInfos and channelListToJson
 * convert channel lists to and from the JSON form used for storage.
 */
package com.ixtavio.mobad.service.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.service.strategy2.AdConfigCodec;
import com.ixtavio.mobad.service.strategy2.StrategyJsonConverter;
import com.ixtavio.mobad.strategy.proto.AppConfig;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelInfo;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.strategy.proto.Orientation;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyManager {

    public interface StrategyListener {

        void onReady();
    }

    // 横屏
    public static final int horizontalOrientation = Orientation.HORIZONTAL.getValue();
    // 竖屏
    public static final int verticalOrientation = Orientation.VERTICAL.getValue();

    /**
     * Starts as an empty snapshot whose times are Long.MIN_VALUE, so deadline checks are true
     * until real data is installed; volatile because fetch and request tasks replace it from other
     * threads.
     */
    volatile StrategySnapshot config = new StrategySnapshot();

    /**
     * Stays null until strategy has been parsed once; null tells lookups to fall back to
     * rawStrategies.
     */
    AtomicReference<Map<String, StrategyInfo>> strategyMap = new AtomicReference<>(null);

    /**
     * Set once by StrategyScheduler so that only the first scheduled run reads local data.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    Context context;

    StrategyFetcher fetcher;
    StrategyListener listener;

    String appId;
    String packageName;
    int platform;
    int sdkVerCode;
    long firstActiveTime = 0;

    /**
     * Position ID to strategy JSON, kept only while StrategyResultCallback builds the parsed map,
     * then reset to null.
     */
    Map<String, String> rawStrategies;

    private ThrottledTask timer;
    /**
     * Used as concurrent sets of channel position IDs (key and value are the same), filled as
     * getStrategy walks channel lists.
     */
    private Map<String, String> channelTwoPosIds = new ConcurrentHashMap<>();
    private Map<String, String> channelThreePosIds = new ConcurrentHashMap<>();

    /**
     * Reads a JSON array of channel objects into ChannelInfo values. Channel and app ID are
     * required, while logo URL and the seven ad-format configs are optional. Any error, such as a
     * missing required key, bad JSON or null input, drops the whole list and returns an empty one
     * rather than a partial one.
     */
    static List<ChannelInfo> parseChannelInfos(String json) {
        List<ChannelInfo> configList = new ArrayList<ChannelInfo>();
        try {
            JSONArray arrayDlinfo = new JSONArray(json);
            for (int i = 0; i < arrayDlinfo.length(); i++) {
                JSONObject objectDetail = arrayDlinfo.getJSONObject(i);
                int channelValue = objectDetail.getInt(decodeString(569, 576, 1971));
                String appId = objectDetail.getString(decodeString(576, 582, 5865));
                ChannelInfo.Builder builder = new ChannelInfo.Builder().appId(appId).channel(Channel.fromValue(channelValue));
                // optString with a null fallback, combined with TextUtils.isEmpty, leaves logoUrl
                // unset for both missing and empty values.
                String logoUrl = objectDetail.optString(decodeString(582, 594, 8124), null);
                if (!TextUtils.isEmpty(logoUrl)) {
                    builder.logoUrl(logoUrl);
                }
                JSONObject bannerAdConfig = objectDetail.optJSONObject(decodeString(594, 608, 1879));
                if (bannerAdConfig != null) {
                    builder.bannerAdConfig(AdConfigCodec.fromJson(bannerAdConfig));
                }
                JSONObject interstitialAdConfig = objectDetail.optJSONObject(decodeString(608, 628, 9127));
                if (interstitialAdConfig != null) {
                    builder.interstitialAdConfig(AdConfigCodec.fromJson(interstitialAdConfig));
                }
                JSONObject interstitialVideoAdConfig = objectDetail.optJSONObject(decodeString(628, 653, 349));
                if (interstitialVideoAdConfig != null) {
                    builder.interstitialVideoAdConfig(AdConfigCodec.fromJson(interstitialVideoAdConfig));
                }
                JSONObject nativeAdConfig = objectDetail.optJSONObject(decodeString(653, 667, 5495));
                if (nativeAdConfig != null) {
                    builder.nativeAdConfig(AdConfigCodec.fromJson(nativeAdConfig));
                }
                JSONObject nativeTemplateAdConfig = objectDetail.optJSONObject(decodeString(667, 690, 8500));
                if (nativeTemplateAdConfig != null) {
                    builder.nativeTemplateAdConfig(AdConfigCodec.fromJson(nativeTemplateAdConfig));
                }
                JSONObject rewardVideoAdConfig = objectDetail.optJSONObject(decodeString(690, 709, 54));
                if (rewardVideoAdConfig != null) {
                    builder.rewardVideoAdConfig(AdConfigCodec.fromJson(rewardVideoAdConfig));
                }
                JSONObject splashAdConfig = objectDetail.optJSONObject(decodeString(709, 723, 5443));
                if (splashAdConfig != null) {
                    builder.splashAdConfig(AdConfigCodec.fromJson(splashAdConfig));
                }
                configList.add(builder.build());
            }
            return configList;
        } catch (Exception e) {
            LoganLogger.debug(decodeString(723, 741, 280), decodeString(741, 758, 9579), e);
            return new ArrayList<>();
        }
    }

    /**
     * Inverse of parseChannelInfos, using the same keys. A null or empty list yields "[]", and any
     * failure while building discards the partial array, so the result is always a valid JSON
     * array string.
     */
    static String channelListToJson(List<ChannelInfo> configList) {
        JSONArray arrayDlinfo = new JSONArray();
        if (configList != null && configList.size() > 0) {
            try {
                for (ChannelInfo info : configList) {
                    int channelValue = info.channel.getValue();
                    JSONObject jsonObject;
                    jsonObject = new JSONObject();
                    jsonObject.put(decodeString(0, 7, 3388), channelValue);
                    jsonObject.put(decodeString(7, 13, 4116), info.appId);
                    if (!TextUtils.isEmpty(info.logoUrl)) {
                        jsonObject.put(decodeString(13, 25, 6336), info.logoUrl);
                    }
                    if (info.bannerAdConfig != null) {
                        jsonObject.put(decodeString(25, 39, 7507), AdConfigCodec.toJson(info.bannerAdConfig));
                    }
                    if (info.interstitialAdConfig != null) {
                        jsonObject.put(decodeString(39, 59, 8705), AdConfigCodec.toJson(info.interstitialAdConfig));
                    }
                    if (info.interstitialVideoAdConfig != null) {
                        jsonObject.put(decodeString(59, 84, 2138), AdConfigCodec.toJson(info.interstitialVideoAdConfig));
                    }
                    if (info.nativeAdConfig != null) {
                        jsonObject.put(decodeString(84, 98, 1176), AdConfigCodec.toJson(info.nativeAdConfig));
                    }
                    if (info.nativeTemplateAdConfig != null) {
                        jsonObject.put(decodeString(98, 121, 4418), AdConfigCodec.toJson(info.nativeTemplateAdConfig));
                    }
                    if (info.splashAdConfig != null) {
                        jsonObject.put(decodeString(121, 135, 7255), AdConfigCodec.toJson(info.splashAdConfig));
                    }
                    if (info.rewardVideoAdConfig != null) {
                        jsonObject.put(decodeString(135, 154, 3471), AdConfigCodec.toJson(info.rewardVideoAdConfig));
                    }
                    arrayDlinfo.put(jsonObject);
                }
            } catch (Exception e) {
                LoganLogger.debug(decodeString(154, 172, 9934), decodeString(172, 189, 305), e);
                // Drops entries already added so a half-built array is never stored.
                arrayDlinfo = new JSONArray();
            }
        }
        return arrayDlinfo.toString();
    }

    /**
     * Only these four channels reach snapshots and strategy results; other channel values are
     * filtered out everywhere they are read.
     */
    private static boolean isSupportedChannel(Channel channel) {
        return channel == Channel.TT || channel == Channel.GDT || channel == Channel.UNION || channel == Channel.MIX;
    }

    /**
     * The refresh interval in ms that the position's last ad gave; 30 s when none did.
     */
    public static long getRefreshInterval(String posId) {
        // A stored value of 45 gives 45 000 ms; a null position ID, a missing entry, 0 or a
        // negative value all give 30 000 ms.
        Integer seconds = posId == null ? null : StrategyStore.refreshIntervals.get(posId);
        return (seconds == null || seconds <= 0 ? 30 : seconds) * 1000L;
    }

    /**
     * Channel 2 and channel 3 follow their ChannelSwitch flags; every other channel value is
     * reported as enabled.
     */
    public static boolean isChannelEnabled(int channelValue) {
        boolean enabled;
        if (channelValue == 2) {
            enabled = ChannelSwitch.getInstance().isChannelTwoEnabled();
        } else {
            enabled = true;
        }
        if (channelValue == 3) {
            enabled = ChannelSwitch.getInstance().isChannelThreeEnabled();
        }
        LoganLogger.debug(decodeString(432, 450, 8121), decodeString(450, 463, 1249) + enabled);
        return enabled;
    }

    /**
     * Each timeout getter reads the concurrentTimeout of one ad format from the current snapshot
     * and returns 30000 when there is no app config or no config for that format.
     */
    public final int getNativeTemplateTimeout() {
        if (config.appConfig != null && config.appConfig.nativeTemplateAdConfig != null) {
            return config.appConfig.nativeTemplateAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    /**
     * Defaults to horizontal when the position or its orientation is unknown. Before the parsed
     * map exists, each call parses the raw JSON again rather than caching the result.
     */
    public final int getOrientation(String posId) {
        Orientation orientation = Orientation.HORIZONTAL;
        StrategyInfo strategyInfo;
        Map<String, StrategyInfo> localStrategyMap = strategyMap.get();
        if (localStrategyMap == null) {
            // 策略还未缓存，从原始策略中解析
            strategyInfo = loadStrategyFromRaw(posId);
            if (strategyInfo != null && strategyInfo.orientation != null) {
                orientation = strategyInfo.orientation;
            }
        } else {
            // 策略已经缓存
            strategyInfo = localStrategyMap.get(posId);
            if (strategyInfo != null && strategyInfo.orientation != null) {
                orientation = strategyInfo.orientation;
            }
        }
        return orientation.getValue();
    }

    /**
     * Returns null when the raw strings are already cleared, the position is absent or its JSON is
     * empty; otherwise returns whatever StrategyJsonConverter produces.
     */
    private StrategyInfo loadStrategyFromRaw(String posId) {
        StrategyInfo strategyInfo = null;
        Map<String, String> localRawStrategies = this.rawStrategies;
        if (localRawStrategies != null) {
            LoganLogger.debug(decodeString(535, 553, 2929), decodeString(553, 569, 8347));
            String rawStrategy = localRawStrategies.get(posId);
            if (!TextUtils.isEmpty(rawStrategy)) {
                strategyInfo = StrategyJsonConverter.fromJson(posId, rawStrategy);
            }
        }
        return strategyInfo;
    }

    public final int getNativeTimeout() {
        if (config.appConfig != null && config.appConfig.nativeAdConfig != null) {
            return config.appConfig.nativeAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    public final int getBannerTimeout() {
        if (config.appConfig != null && config.appConfig.bannerAdConfig != null) {
            return config.appConfig.bannerAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    public final int getInterstitialTimeout() {
        if (config.appConfig != null && config.appConfig.interstitialAdConfig != null) {
            return config.appConfig.interstitialAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    public final int getInterstitialVideoTimeout() {
        if (config.appConfig != null && config.appConfig.interstitialVideoAdConfig != null) {
            return config.appConfig.interstitialVideoAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    public final int getRewardVideoTimeout() {
        if (config.appConfig != null && config.appConfig.rewardVideoAdConfig != null) {
            return config.appConfig.rewardVideoAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    public final int getSplashTimeout() {
        if (config.appConfig != null && config.appConfig.splashAdConfig != null) {
            return config.appConfig.splashAdConfig.concurrentTimeout.intValue();
        }
        return 30000;
    }

    /**
     * The three download and device-ID switches default to true when the app config or the field
     * is missing.
     */
    public final boolean isDeviceIdRequired() {
        if (config.appConfig != null && config.appConfig.deviceIdRequired != null) {
            return config.appConfig.deviceIdRequired.booleanValue();
        }
        return true;
    }

    public final boolean isShowDownloadToastBar() {
        if (config.appConfig != null && config.appConfig.isShowDownloadToastBar != null) {
            return config.appConfig.isShowDownloadToastBar.booleanValue();
        }
        return true;
    }

    public final boolean isWifiRemindDownload() {
        if (config.appConfig != null && config.appConfig.isWifiRemindDownload != null) {
            return config.appConfig.isWifiRemindDownload.booleanValue();
        }
        return true;
    }

    public final int getMaxDownloadNums() {
        if (config.appConfig != null && config.appConfig.maxDownloadNums != null) {
            return config.appConfig.maxDownloadNums.intValue();
        }
        return AppConfig.DEFAULT_MAXDOWNLOADNUMS;
    }

    /**
     * channelInfos is keyed by channel value and holds only supported channels, so an unknown or
     * unsupported value returns null.
     */
    public final String getLogoUrl(int channelValue) {
        ChannelInfo info = config.channelInfos.get(channelValue);
        if (info == null) {
            return null;
        }
        return info.logoUrl;
    }

    public final String getAppIdByChannel(int channelValue) {
        // Channel 1 always maps to this manager's own app ID and is never looked up in the
        // snapshot.
        if (1 == channelValue) {
            return this.appId;
        } else {
            ChannelInfo info = config.channelInfos.get(channelValue);
            if (info == null) {
                return null;
            }
            return info.appId;
        }
    }

    /**
     * Delegates to isAdEnabled, so the result is whether the current time has reached the
     * snapshot's adEnableTime, not its deadline; with the initial snapshot it is true at once.
     */
    public final boolean isDeadlinePassed() {
        return config.isAdEnabled();
    }

    public final void init(Context context, String appId, String packageName, int sdkVerCode) {
        this.context = context;
        this.appId = appId;
        this.packageName = packageName;
        this.platform = 0;
        this.sdkVerCode = sdkVerCode;
        this.firstActiveTime = 0;

        // The fetcher must exist before the timer starts, since the scheduler and fetch listeners
        // read manager.fetcher.
        this.fetcher = new StrategyFetcher(context, appId, packageName);

        // Wraps StrategyScheduler in a ThrottledTask, passing 30 * 1000 and 5 * 60 * 1000 as its
        // two timing arguments, and starts it at once, so the first schedule call can come right
        // after init.
        timer = new ThrottledTask(new StrategyScheduler(this), 30 * 1000, 5 * 60 * 1000);
        timer.start();
    }

    /**
     * One channel's share of a position, copied from a ChannelStrategy with a missing image height
     * or width replaced by 0.
     */
    public final static class ChannelStrategyEntry {

        public final int channel; // 渠道值
        public final String channelPosId;
        public final int percent; // 流量百分比
        public final long timeout; // 超时时间
        public final int imgHeight; // 图片高
        public final int imgWidth; // 图片宽

        public ChannelStrategyEntry(int channel, String channelPosId, int percent, long timeout, int imgHeight, int imgWidth) {
            this.channel = channel;
            this.channelPosId = channelPosId;
            this.timeout = timeout;
            this.imgHeight = imgHeight;
            this.imgWidth = imgWidth;
            this.percent = percent;
        }

        @Override
        public final String toString()
        {
            // Includes channel, position ID, percent and timeout; the image size is left out.
            return new StringBuilder(decodeString(0, 8, 20630)).append(this.channel).append(decodeString(8, 15, 23901)).append(this.channelPosId).append(decodeString(15, 24, 21867)).append(this.percent).append(decodeString(24, 33, 28896)).append(this.timeout).toString();
        }

        private static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
        private static short[] encodedStrings={20725, 20734, 20727, 20728, 20728, 20723, 20730, 20652, 23921, 23853, 23858, 23854, 23828, 23865, 23911, 21831, 21787, 21774, 21785, 21768, 21765, 21774, 21791, 21841, 28876, 28820, 28809, 28813, 28805, 28815, 28821, 28820, 28890};
    }

    /**
     * Immutable view of one strategy download: app config, deadline, ad-enable time and supported
     * channels keyed by channel value.
     */
    static final class StrategySnapshot {

        private final AppConfig appConfig;
        private final long deadLineTime;
        private final long adEnableTime;
        private final Map<Integer, ChannelInfo> channelInfos = new HashMap<Integer, ChannelInfo>();

        public final boolean isDeadlinePassed() {
            LoganLogger.debug(decodeString(0, 18, 8556), new StringBuilder(decodeString(18, 26, 6810)).append(System.currentTimeMillis()).append(decodeString(26, 32, 6726)).append(this.deadLineTime).toString());
            return System.currentTimeMillis() >= this.deadLineTime;
        }

        public final boolean isAdEnabled() {
            LoganLogger.debug(decodeString(32, 50, 1592), new StringBuilder(decodeString(50, 58, 714)).append(System.currentTimeMillis()).append(decodeString(58, 67, 9655)).append(this.adEnableTime).toString());
            // Like isDeadlinePassed, this compares wall-clock milliseconds, so a time of
            // Long.MIN_VALUE always counts as reached.
            return System.currentTimeMillis() >= this.adEnableTime;
        }

        public StrategySnapshot(List<ChannelInfo> dlInfoList, AppConfig appConfig, long deadLineTime, long adEnableTime) {
            if (dlInfoList != null && dlInfoList.size() > 0) {
                for (ChannelInfo info : dlInfoList) {
                    // If two entries share a channel value, the later one replaces the earlier in
                    // the map.
                    if (isSupportedChannel(info.channel)) {
                        this.channelInfos.put(info.channel.getValue(), info);
                    }
                }
            }
            this.appConfig = appConfig;
            this.deadLineTime = deadLineTime;
            this.adEnableTime = adEnableTime;
        }

        public StrategySnapshot() {
            // Long.MIN_VALUE for both times makes both checks true, so the empty starting state
            // asks for a refresh.
            this(null, null, Long.MIN_VALUE, Long.MIN_VALUE);
        }

        private static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
        private static short[] encodedStrings={8488, 8453, 8479, 8476, 8461, 8472, 8463, 8452, 8495, 8451, 8450, 8472, 8478, 8451, 8448, 8448, 8457, 8478, 6905, 6895, 6888, 6888, 6911, 6900, 6894, 6816, 6762, 6758, 6691, 6718, 6710, 6780, 1660, 1617, 1611, 1608, 1625, 1612, 1627, 1616, 1659, 1623, 1622, 1612, 1610, 1623, 1620, 1620, 1629, 1610, 681, 703, 696, 696, 687, 676, 702, 752, 9627, 9623, 9682, 9689, 9686, 9685, 9691, 9682, 9613};
    }

    /**
     * What getStrategy returns for a position: the supported channel entries, the concurrency
     * flag, the entry matching the base channel (or null) and the union timeout.
     */
    public final static class StrategyResult {

        public final List<ChannelStrategyEntry> channelEntries;
        public final boolean concurrentEnable;
        public final ChannelStrategyEntry baseEntry;
        public final long unionTimeout;

        public StrategyResult(List<ChannelStrategyEntry> configList, boolean isConcurrentDeclare, ChannelStrategyEntry baseChannelConfig, long unionTimeout) {
            this.channelEntries = configList;
            this.concurrentEnable = isConcurrentDeclare;
            this.baseEntry = baseChannelConfig;
            this.unionTimeout = unionTimeout;
        }
    }

    /**
     * Resolves a position's channel list. With loadLocal false, nothing is returned until the
     * parsed map exists. Returns null when the position is unknown, has no channel list or has no
     * supported channel. As a side effect it records channel 2 and channel 3 position IDs for
     * isInChannelTwo and isInChannelThree.
     */
    public final StrategyResult getStrategy(String posId, boolean loadLocal) {
        // The null context check keeps calls made before init from touching the timer, which does
        // not exist yet.
        if (this.context != null) {
            if (config.isDeadlinePassed()) {
                LoganLogger.debug(decodeString(758, 776, 2326), decodeString(776, 783, 2510));
                // An expired snapshot restarts the throttled refresh; the lookup below still
                // answers from the data already held.
                timer.start();
            }
        }
        List<ChannelStrategyEntry> configList = new ArrayList<>();
        ChannelStrategyEntry conf = null;
        StrategyInfo posInfo;
        Map<String, StrategyInfo> localStrategyMap = strategyMap.get();
        if (localStrategyMap == null) {
            // 策略还未缓存，从原始策略中解析
            LoganLogger.debug(decodeString(783, 801, 8151), decodeString(801, 822, 4237));
            if (loadLocal) {
                posInfo = loadStrategyFromRaw(posId);
            } else {
                posInfo = null;
            }
        } else {
            // 策略已经缓存
            posInfo = localStrategyMap.get(posId);
        }
        if (posInfo == null) {
            return null;
        }
        List<ChannelStrategy> subConfList = null;
        if (posInfo != null) {
            subConfList = posInfo.channelStrategy;
        }
        if (subConfList == null || subConfList.size() <= 0) {
            return null;
        }
        // A position without its own union timeout gets StrategyInfo.DEFAULT_UNIONTIMEOUT.
        long unionTimeout = posInfo.unionTimeout != null ? posInfo.unionTimeout : StrategyInfo.DEFAULT_UNIONTIMEOUT;
        for (ChannelStrategy subConf : subConfList) {
            if (isSupportedChannel(subConf.channel)) {
                ChannelStrategyEntry e = new ChannelStrategyEntry(subConf.channel.getValue(), subConf.channelPosId, subConf.percent,
                        subConf.timeout, subConf.imgHeight != null ? subConf.imgHeight : 0,
                        subConf.imgWidth != null ? subConf.imgWidth : 0);

                if (e.channel == 3) {
                    this.channelThreePosIds.put(e.channelPosId, e.channelPosId);
                }
                if (e.channel == 2) {
                    this.channelTwoPosIds.put(e.channelPosId, e.channelPosId);
                }
                configList.add(e);
                // If several supported entries share the base channel, the last one becomes
                // baseEntry.
                if (posInfo.baseChannel != null && posInfo.baseChannel == subConf.channel) {
                    conf = e;
                }
            }
        }
        // A list whose channels are all unsupported is treated as no strategy.
        if (configList.size() <= 0) {
            return null;
        }
        return new StrategyResult(configList, posInfo.isConcurrentEnable, conf, unionTimeout);
    }

    /**
     * Only position IDs seen in earlier getStrategy results are known here, so before any lookup
     * this returns false.
     */
    public final boolean isInChannelTwo(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return false;
        }
        return channelTwoPosIds.containsKey(posId);
    }

    public final boolean isInChannelThree(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return false;
        }
        return channelThreePosIds.containsKey(posId);
    }

    public final void setListener(StrategyListener listener) {
        this.listener = listener;
    }

    /**
     * Package-visible so StrategyRequestTask, StrategyResultCallback and StrategyScheduler can
     * read their log text from this class's table; works like the other decodeString helpers.
     */
    static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
    private static short[] encodedStrings={3423, 3412, 3421, 3410, 3410, 3417, 3408, 4213, 4196, 4196, 4171, 4221, 4208, 6307, 6312, 6305, 6318, 6318, 6309, 6316, 6303, 6316, 6319, 6311, 6319, 7473, 7474, 7485, 7485, 7478, 7457, 7442, 7479, 7440, 7484, 7485, 7477, 7482, 7476, 8808, 8815, 8821, 8804, 8819, 8818, 8821, 8808, 8821, 8808, 8800, 8813, 8768, 8805, 8770, 8814, 8815, 8807, 8808, 8806, 2099, 2100, 2094, 2111, 2088, 2089, 2094, 2099, 2094, 2099, 2107, 2102, 2060, 2099, 2110, 2111, 2101, 2075, 2110, 2073, 2101, 2100, 2108, 2099, 2109, 1270, 1273, 1260, 1265, 1262, 1277, 1241, 1276, 1243, 1271, 1270, 1278, 1265, 1279, 4396, 4387, 4406, 4395, 4404, 4391, 4374, 4391, 4399, 4402, 4398, 4387, 4406, 4391, 4355, 4390, 4353, 4397, 4396, 4388, 4395, 4389, 4450, 7204, 7207, 7227, 7222, 7204, 7231, 7190, 7219, 7188, 7224, 7225, 7217, 7230, 7216, 3581, 3562, 3576, 3566, 3581, 3563, 3545, 3558, 3563, 3562, 3552, 3534, 3563, 3532, 3552, 3553, 3561, 3558, 3560, 9866, 9895, 9917, 9918, 9903, 9914, 9901, 9894, 9869, 9889, 9888, 9914, 9916, 9889, 9890, 9890, 9899, 9916, 341, 340, 338, 350, 341, 340, 273, 349, 350, 338, 336, 349, 273, 343, 336, 344, 349, 6740, 6777, 6755, 6752, 6769, 6756, 6771, 6776, 6739, 6783, 6782, 6756, 6754, 6783, 6780, 6780, 6773, 6754, 3653, 3666, 3652, 3655, 3672, 3673, 3652, 3666, 3607, 3665, 3670, 3678, 3675, 3607, 3653, 3666, 3651, 3597, 799, 862, 832, 852, 777, 4773, 4744, 4754, 4753, 4736, 4757, 4738, 4745, 4770, 4750, 4751, 4757, 4755, 4750, 4749, 4749, 4740, 4755, 6178, 6197, 6179, 6176, 6207, 6206, 6179, 6197, 6256, 6196, 6193, 6180, 6193, 6256, 6206, 6181, 6204, 6204, 4186, 4215, 4205, 4206, 4223, 4202, 4221, 4214, 4189, 4209, 4208, 4202, 4204, 4209, 4210, 4210, 4219, 4204, 4036, 4051, 4048, 4036, 4051, 4037, 4062, 3990, 4037, 4034, 4036, 4055, 4034, 4051, 4049, 4047, 3990, 4037, 4063, 4044, 4051, 3980, 8941, 8896, 8922, 8921, 8904, 8925, 8906, 8897, 8938, 8902, 8903, 8925, 8923, 8902, 8901, 8901, 8908, 8923, 5071, 5080, 5084, 5081, 5021, 5073, 5074, 5086, 5084, 5073, 5021, 5070, 5065, 5071, 5084, 5065, 5080, 5082, 5060, 5021, 5070, 5076, 5063, 5080, 4999, 6619, 6646, 6636, 6639, 6654, 6635, 6652, 6647, 6620, 6640, 6641, 6635, 6637, 6640, 6643, 6643, 6650, 6637, 8923, 8922, 8924, 8912, 8923, 8922, 8863, 8915, 8912, 8924, 8926, 8915, 8863, 8908, 8907, 8909, 8926, 8907, 8922, 8920, 8902, 8863, 8908, 8918, 8901, 8922, 8837, 5851, 5878, 5868, 5871, 5886, 5867, 5884, 5879, 5852, 5872, 5873, 5867, 5869, 5872, 5875, 5875, 5882, 5869, 1729, 1730, 1742, 1740, 1729, 1677, 1758, 1753, 1759, 1740, 1753, 1736, 1738, 1748, 1677, 1758, 1732, 1751, 1736, 1687, 8189, 8144, 8138, 8137, 8152, 8141, 8154, 8145, 8186, 8150, 8151, 8141, 8139, 8150, 8149, 8149, 8156, 8139, 1154, 1161, 1156, 1154, 1162, 1217, 1156, 1167, 1152, 1155, 1165, 1156, 1243, 9152, 9197, 9207, 9204, 9189, 9200, 9191, 9196, 9159, 9195, 9194, 9200, 9206, 9195, 9192, 9192, 9185, 9206, 5777, 5782, 5777, 5772, 5848, 5790, 5770, 5783, 5781, 5848, 5780, 5783, 5787, 5785, 5780, 8999, 8970, 8976, 8979, 8962, 8983, 8960, 8971, 8992, 8972, 8973, 8983, 8977, 8972, 8975, 8975, 8966, 8977, 8085, 8066, 8070, 8067, 8116, 8083, 8085, 8070, 8083, 8066, 8064, 8094, 8097, 8085, 8072, 8074, 8107, 8072, 8068, 8070, 8075, 2869, 2840, 2818, 2817, 2832, 2821, 2834, 2841, 2866, 2846, 2847, 2821, 2819, 2846, 2845, 2845, 2836, 2819, 8444, 8446, 8431, 8408, 8442, 8440, 8435, 8446, 8392, 8431, 8425, 8442, 8431, 8446, 8444, 8418, 2000, 2011, 2002, 2013, 2013, 2006, 2015, 5768, 5785, 5785, 5814, 5760, 5773, 8159, 8148, 8157, 8146, 8146, 8153, 8144, 8163, 8144, 8147, 8155, 8147, 1845, 1846, 1849, 1849, 1842, 1829, 1814, 1843, 1812, 1848, 1849, 1841, 1854, 1840, 9166, 9161, 9171, 9154, 9173, 9172, 9171, 9166, 9171, 9166, 9158, 9163, 9190, 9155, 9188, 9160, 9161, 9153, 9166, 9152, 308, 307, 297, 312, 303, 302, 297, 308, 297, 308, 316, 305, 267, 308, 313, 312, 306, 284, 313, 286, 306, 307, 315, 308, 314, 5401, 5398, 5379, 5406, 5377, 5394, 5430, 5395, 5428, 5400, 5401, 5393, 5406, 5392, 8538, 8533, 8512, 8541, 8514, 8529, 8544, 8529, 8537, 8516, 8536, 8533, 8512, 8529, 8565, 8528, 8567, 8539, 8538, 8530, 8541, 8531, 8468, 68, 83, 65, 87, 68, 82, 96, 95, 82, 83, 89, 119, 82, 117, 89, 88, 80, 95, 81, 5424, 5427, 5423, 5410, 5424, 5419, 5378, 5415, 5376, 5420, 5421, 5413, 5418, 5412, 348, 369, 363, 360, 377, 364, 379, 368, 347, 375, 374, 364, 362, 375, 372, 372, 381, 362, 9487, 9486, 9480, 9476, 9487, 9486, 9547, 9479, 9476, 9480, 9482, 9479, 9547, 9485, 9482, 9474, 9479, 2386, 2431, 2405, 2406, 2423, 2402, 2421, 2430, 2389, 2425, 2424, 2402, 2404, 2425, 2426, 2426, 2419, 2404, 2492, 2475, 2472, 2492, 2475, 2493, 2470, 8083, 8126, 8100, 8103, 8118, 8099, 8116, 8127, 8084, 8120, 8121, 8099, 8101, 8120, 8123, 8123, 8114, 8101, 4350, 4345, 4351, 4332, 4345, 4328, 4330, 4340, 4292, 4323, 4331, 4322, 4269, 4320, 4332, 4349, 4269, 4323, 4344, 4321, 4321};
}
