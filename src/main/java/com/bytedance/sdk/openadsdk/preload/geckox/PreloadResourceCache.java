/*
 * Serves preloaded web resources from an on-disk package cache and schedules downloads of those
 * packages. One lazily created instance keeps the parsed JSON config of the last channel read,
 * keyed by hashed URLs. buildWebResponse looks up a URL's entry, opens the file it names through a
 * loader from createResourceLoader, and wraps the file with the entry's headers; releaseLoader
 * closes that loader. preloadChannels builds an update manager rooted at the same cache directory
 * and asks it to fetch the given channels, forwarding matching statistic events with each
 * channel's ad info.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.preload.falconx.cache.OfflineResourceLoader;
import com.bytedance.sdk.openadsdk.preload.falconx.webresource.WebResponseFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.monitor.GeckoMonitor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.cache.CachePolicy;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 预加载资源缓存与读取入口。
 */
public class PreloadResourceCache {

    /**
     * Table read by the static decodeString; each string is a slice of it, with every entry XORed
     * by that string's own key.
     */
    private static short[] encodedStrings = new short[600];

    /**
     * Holds the config of one channel only, so a request for another channel rereads the config
     * and replaces this entry.
     */
    private Map.Entry<String, JSONObject> cachedConfig;
    /**
     * The cache directory shared by every loader made here and by the update manager's root dir,
     * so downloaded packages land where reads look for them.
     */
    private File cacheDir = new File(AdSdkManager.getContext().getCacheDir() + File.separator + decodeString(78, 83, 7727));

    /**
     * Reloads the channel's JSON only when the channel differs from the cached one, then looks up
     * the hash of the full URL and, failing that, the hash of the URL cut at its first separator;
     * any read or parse error is logged and yields null.
     */
    private JSONObject getConfig(String channel, String url) {
        if (channel == null || url == null) return null;
        try {
            if (cachedConfig == null || !channel.equals(cachedConfig.getKey())) {
                Logger.debug(decodeString(84, 92, 3598), decodeString(92, 114, 1403));

                OfflineResourceLoader resourceLoader = new OfflineResourceLoader(AdSdkManager.getContext(), decodeString(114, 146, 3151), cacheDir);
                // The config file's name is the channel followed by a fixed suffix, read through a
                // fresh loader on the cache directory.
                InputStream inputStream = resourceLoader.openStream(channel + decodeString(146, 160, 5555));
                String config = com.bytedance.sdk.openadsdk.proxy.io.StreamUtils.readString(inputStream);
                // An empty result returns without touching cachedConfig, so the next call for this
                // channel reads the file again.
                if (TextUtils.isEmpty(config)) {
                    Logger.warn(decodeString(160, 168, 8576), decodeString(168, 200, 6166));
                    return null;
                }
                JSONObject jsonObject = new JSONObject(config);
                // The cache is replaced only after parsing succeeds, so a malformed file throws
                // into the catch and keeps the old entry.
                cachedConfig = new AbstractMap.SimpleEntry<>(channel, jsonObject);
            }

            JSONObject json = cachedConfig.getValue();
            // Config keys are hashes of URLs, so the lookup must hash exactly the string the
            // config was built from.
            String key = HashUtils.hash(url);
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
            // 按完整URL未取到配置时，使用截断后的URL再取一次
            String trimmedUrl = cutAtSeparator(url);
            if (trimmedUrl == null) return null;
            // When the URL has no separator, trimmedUrl equals url and this repeats the first
            // lookup.
            key = HashUtils.hash(trimmedUrl);
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
        } catch (Throwable e) {
            Logger.error(decodeString(200, 208, 7156), decodeString(208, 235, 9141), e);
        }
        return null;
    }

    /**
     * 在分隔符首次出现处截断URL
     *
     * @param url 原URL
     * @return 分隔符之前的部分；不含分隔符时返回原URL；若输入为null，则返回null
     */
    private String cutAtSeparator(String url) {
        if (url == null) return null;
        // If the separator is first found at index 10, only characters 0 to 9 are kept.
        int index = url.indexOf(decodeString(83, 84, 1471));
        if (index == -1) return url;
        return url.substring(0, index);
    }

    /**
     * Fallback hosts, used when settings supply no list or the chosen entry is empty.
     */
    private static final String[] defaultHosts = new String[]{
            decodeString(0, 26, 7022),
            decodeString(26, 52, 4834),
            decodeString(52, 78, 99)
    };

    private String pickRandomHost() {
        // 优先从下发的域名中随机取一个，取不到时使用默认域名
        String[] hosts = AdSdkManager.getSettings().getHostList();
        Logger.debug(decodeString(235, 243, 2925), new StringBuilder(decodeString(243, 282, 3098)).append(hosts == null ? 0 : hosts.length).toString());
        if (hosts == null) {
            hosts = defaultHosts;
        }
        // Picks one host uniformly; an empty pick switches to the default list instead of retrying
        // the supplied one.
        int random = new Random().nextInt(hosts.length);
        String host = hosts[random];
        if (TextUtils.isEmpty(host)) {
            random = new Random().nextInt(defaultHosts.length);
            host = defaultHosts[random];
        }
        Logger.debug(decodeString(282, 290, 4680), decodeString(290, 311, 373) + host);
        return host;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static class InstanceHolder {
        private static PreloadResourceCache instance = new PreloadResourceCache();
    }

    public static PreloadResourceCache getInstance() {
        return InstanceHolder.instance;
    }

    private PreloadResourceCache() {
        // The switch is read once at construction, so the single instance does not see later
        // changes to it.
        if (ConfigManager.getInstance().isSwitchOn()) {
            GeckoMonitor.enable();
        }
    }

    /**
     * Each call returns a new loader on cacheDir, or null if construction throws; the caller owns
     * it and passes it to releaseLoader when done.
     */
    public OfflineResourceLoader createResourceLoader() {
        try {
            return new OfflineResourceLoader(AdSdkManager.getContext(), decodeString(537, 569, 9901), cacheDir);
        } catch (Throwable e) {
            Logger.error(decodeString(569, 577, 2609), decodeString(577, 600, 301), e);
        }
        return null;
    }


    /**
     * A null loader is ignored, and errors from close are logged and swallowed.
     */
    public void releaseLoader(OfflineResourceLoader resourceLoader) {
        if (resourceLoader != null) {
            try {
                resourceLoader.close();
            } catch (Throwable e) {
                Logger.error(decodeString(360, 368, 3916), decodeString(368, 395, 8356), e);
            }
        }
    }

    /**
     * 从离线资源中读取url对应的资源，并封装为WebResourceResponse
     *
     * @param resourceLoader 读取离线资源的加载器
     * @param channel        渠道，同时作为资源路径的前缀
     * @param url            用于查找资源配置的URL
     * @return 封装了资源内容与响应头的WebResourceResponse，取不到时返回null
     */
    public WebResourceResponse buildWebResponse(OfflineResourceLoader resourceLoader, String channel, String url) {
        //参数检查
        if (resourceLoader == null) {
            return null;
        }

        try {
            //先取json配置
            JSONObject o = getConfig(channel, url);
            if (o == null) return null;

            // 取filePath
            String filePath = o.optString(decodeString(311, 319, 8607), null);
            // optString with a null default gives null when the key is absent.
            if (filePath == null) return null;

            // 取header
            JSONObject header = null;
            if (o.has(decodeString(319, 329, 6211))) {
                header = o.getJSONObject(decodeString(329, 339, 2127));
            }
            // An entry without a header object produces no response, even if its file exists.
            if (header == null) return null;

            // 取stream
            InputStream inputStream = openResourceStream(resourceLoader, channel, filePath);
            // The config can list a file that the downloaded package lacks.
            if (inputStream == null) return null;

            // 转换header
            Map<String, String> headers = new HashMap<>();
            // Each header value is copied as a string; an exception here falls to the catch and
            // the method returns null.
            Iterator<String> iterator = header.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                String value = header.getString(key);
                headers.put(key, value);
            }
            // The open stream passes into the response built here.
            return WebResponseFactory.toWebResponse(inputStream, headers);
        } catch (Throwable e) {
            Logger.error(decodeString(339, 347, 524), decodeString(347, 360, 4696), e);
        }
        return null;
    }

    /**
     * Files sit under a folder named after the channel; hasEntry is checked first, so a missing
     * file gives null instead of an exception from openStream.
     */
    private InputStream openResourceStream(OfflineResourceLoader resourceLoader, String channel, String filePath) throws Exception {
        final String assetName = channel + File.separator + filePath;
        final boolean hasEntry = resourceLoader.hasEntry(assetName);
        if (!hasEntry) {
            return null;
        }
        return resourceLoader.openStream(assetName);
    }

    /**
     * 按渠道拉取资源包。
     *
     * @param channelMap key=channel, value=该渠道对应的广告信息，用于统计上报
     */
    public void preloadChannels(final Map<String, AdInfo> channelMap) {
        // The app's version name is sent as the app version; when it is empty, nothing is built or
        // requested.
        String appKey = AppUtils.getVersionName(AdSdkManager.getContext());
        if (TextUtils.isEmpty(appKey)) {
            Logger.debug(decodeString(395, 403, 9555), decodeString(403, 426, 2756));
            return;
        }
        // 构建Gecko基本的配置
        com.bytedance.sdk.openadsdk.preload.geckox.UpdateManager updateManager = com.bytedance.sdk.openadsdk.preload.geckox.UpdateManager.create(
                new GeckoConfig.Builder(AdSdkManager.getContext())
                        .setChannels(new String[]{decodeString(426, 458, 8729)})
                        .setPreloadChannels(new String[]{decodeString(458, 490, 3134)})
                        .setTimeout(Long.parseLong(decodeString(490, 494, 8942)))
                        .setAppVersion(appKey)
                        .setAppKey(decodeString(494, 505, 8202))
                        //CacheStrategy 用来调整缓存策略
                        .setCacheStrategy(new com.bytedance.sdk.openadsdk.preload.geckox.update.cache.CacheStrategy.Builder().setLimit(20).setPolicy(CachePolicy.STANDARD).build())
                        .setRootDir(cacheDir)
                        .setEnabled(false)
                        .setHost(pickRandomHost())
                        // 统计事件回调，能匹配到渠道时上报
                        .setStatisticConfig(new com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticListener() {
                            // This anonymous listener has its own 28-entry table, and its
                            // decodeString hides the outer static one, so calls inside the
                            // listener read this array.
                            private final short[] encodedStrings = new short[28];

                            @Override
                            public void onEvent(String category, JSONObject jsonObject) {
                                // Only one event category is forwarded, and only when the event's
                                // channel is a key of channelMap; all other events are dropped.
                                if (decodeString(0, 21, 9092).equals(category)) {
                                    String channel = jsonObject.optString(decodeString(21, 28, 7616));
                                    AdInfo adInfo = channelMap.get(channel);

                                    if (adInfo != null) {
                                        EventReporter.ExtraEventLogger.reportData(category, jsonObject, adInfo);
                                    }
                                }
                            }

                            // 按异或还原加密字符串
                            private String decodeString(int start, int end, int key) {
                                // Output length is end minus start; for 21 and 28 it yields 7
                                // chars from entries 21 to 27.
                                char[] chars = new char[end - start];
                                for (int i = 0; i < end - start; i++) {
                                    chars[i] = (char) (encodedStrings[start + i] ^ key);
                                }
                                return new String(chars);
                            }
                        })
                        .build()
        );
        // The request maps one fixed group key to a target for every channel in channelMap; an
        // empty map sends an empty list.
        Map<String, List<CheckRequestBodyModel.TargetChannel>> config = new HashMap<>();
        List<CheckRequestBodyModel.TargetChannel> channels = new LinkedList<>();
        for (String channel : channelMap.keySet()) {
            channels.add(new CheckRequestBodyModel.TargetChannel(channel));
        }
        config.put(decodeString(505, 537, 7131), channels);
        updateManager.update(config);
    }

    // 按异或还原加密字符串
    private static String decodeString(int start, int end, int key) {
        // Output length is end minus start; for 0 and 26, each of entries 0 to 25 is XORed with
        // the key and cast to char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
