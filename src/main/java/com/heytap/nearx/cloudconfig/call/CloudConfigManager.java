/*
 * Tracks the state of each cloud config item, keyed by config id, in a concurrent map of
 * ConfigBean objects plus a list of ids that callers registered through addKeys. Lifecycle
 * callbacks (checking, loading, loaded, load failed, update failed) create a placeholder bean when
 * none exists for the id, then stamp it with a numeric state code and, where given, the type,
 * version, path or error code. addLocalConfigs and addUpdateConfigs create or refresh beans in
 * bulk from ConfigEntry lists. Loaded versions with a non-empty path and local versions are
 * written to CloudConfigCache, and loading, loaded and failure events are passed on to
 * ConfigManager. getKeys and getConfigBean read the map.
 */
package com.heytap.nearx.cloudconfig.call;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.api.ConfigStateListener;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.update.CloudConfigCache;
import com.heytap.nearx.cloudconfig.update.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拉取任务管理器
 */
public final class CloudConfigManager implements ConfigStateListener {
    /**
     * Ids added through addKeys, kept in first-added order; addKeys skips ids already in this list
     * from earlier calls, and beans created later read their registered flag from here.
     */
    private final List<String> registeredKeys;
    /**
     * One bean per config id, filled by the bulk add methods, the lifecycle callbacks and
     * getConfigBean; putIfAbsent is used where a callback or lookup may race with another creator.
     */
    private final ConcurrentHashMap<String, ConfigBean> configBeans;
    private final ConfigManager configManager;
    private final CloudConfigCache cloudConfigCache;
    private final Logger logger;

    public CloudConfigManager(ConfigManager configManager, CloudConfigCache cloudConfigCache, Logger logger) {
        this.configManager = configManager;
        this.cloudConfigCache = cloudConfigCache;
        this.logger = logger;
        this.registeredKeys = new ArrayList<>();
        this.configBeans = new ConcurrentHashMap<>();
    }

    @Override
    public final void onConfigLoading(int configType, String configId, int version) {
        if (this.configBeans.get(configId) == null) {
            // putIfAbsent keeps a bean that another thread stored between the null check and this
            // call, so the later get always sees a single instance; the placeholder starts with
            // type 0, version 0 and not registered.
            this.configBeans.putIfAbsent(configId, new ConfigBean(this.cloudConfigCache, configId, 0, 0, false, false, null, 508));
            log(decode(56, 66, 857) + configId + decode(66, 105, 8354));
        }

        ConfigBean configBean = this.configBeans.get(configId);
        if (configBean != null) {
            configBean.setConfigType(configType);
            configBean.setState(20);
        }

        this.configManager.reportStatus(configId, configType, version);
    }

    @Override
    public final void onConfigLoadFailed(int configType, String configId, int code, Throwable throwable) {
        log(decode(226, 253, 2351) + configId + decode(253, 255, 7492) + configType + decode(255, 260, 1815) + code + decode(260, 271, 2402) + throwable);

        ConfigBean configBean = this.configBeans.get(configId);
        if (configBean != null) {
            configBean.setErrorCode(code);
            // State 200 marks a failed load; the error code is stored first so a reader that sees
            // the state also finds the code.
            configBean.setState(200);
        }

        // handleException always receives a non-null Throwable: when none was supplied, an
        // IllegalStateException whose message ends with the error code is created.
        this.configManager.handleException(throwable == null ? new IllegalStateException(decode(271, 304, 7876) + code) : throwable);
    }

    /**
     * Registers ids for later lookups. For example, with "a" already registered and input
     * ["a","b"], only "b" is appended and, if a bean for "b" exists, it is flagged registered.
     */
    public final void addKeys(List<String> list) {
        log(decode(432, 460, 2791) + list);
        List<String> newKeys = new ArrayList<>();
        for (String key : list) {
            if (!this.registeredKeys.contains(key)) {
                newKeys.add(key);
            }
        }

        // Only beans that already exist are flagged; beans created later in addLocalConfigs,
        // addUpdateConfigs or onConfigChecking take the flag from registeredKeys when built.
        for (String key : newKeys) {
            ConfigBean configBean = this.configBeans.get(key);
            if (configBean != null) {
                configBean.setRegistered(true);
            }
        }

        this.registeredKeys.addAll(newKeys);
    }

    /**
     * Seeds beans from locally stored configs: for each entry the version goes to the cache, the
     * bean is created or refreshed, then its file store is resolved and its state set to 1.
     */
    public final void addLocalConfigs(List<ConfigEntry> list) {
        log(decode(646, 671, 1802) + list);

        for (ConfigEntry configEntry : list) {
            // The cache is updated before any bean work, so the version is recorded even for ids
            // that had no bean yet.
            this.cloudConfigCache.setInt(configEntry.getConfigId(), configEntry.getVersion());
            if (this.configBeans.get(configEntry.getConfigId()) == null) {
                this.configBeans.put(configEntry.getConfigId(), new ConfigBean(this.cloudConfigCache, configEntry.getConfigId(), configEntry.getConfigType(), configEntry.getVersion(), false, this.registeredKeys.contains(configEntry.getConfigId()), null, 464));
                log(decode(671, 681, 8802) + configEntry.getConfigId() + decode(681, 721, 4926));
            } else {
                ConfigBean configBean = this.configBeans.get(configEntry.getConfigId());
                if (configBean == null) {
                    throw new NullPointerException();
                }

                // An existing bean, possibly a placeholder with type 0 and version 0, takes the
                // entry's type and version and has its registered flag recomputed.
                configBean.setConfigType(configEntry.getConfigType());
                configBean.setVersion(configEntry.getVersion());
                configBean.setRegistered(this.registeredKeys.contains(configEntry.getConfigId()));
            }

            // Read again from the map so both the new and the refreshed path share the file-store
            // and state step below.
            ConfigBean configBean = this.configBeans.get(configEntry.getConfigId());
            if (configBean != null) {
                // The store path comes from the bean's source together with the entry's id,
                // version and type; the remaining arguments are passed unchanged to the default
                // resolvePath.
                configBean.setFileStore(ConfigFileStore.DefaultImpls.resolvePath(configBean.getSource(), configEntry.getConfigId(), configEntry.getVersion(), configEntry.getConfigType(), null, 8));
                configBean.setState(1);
            }
        }

    }

    @Override
    public final void onConfigChecking(String configId) {
        if (this.configBeans.get(configId) == null) {
            this.configBeans.putIfAbsent(configId, new ConfigBean(this.cloudConfigCache, configId, 0, 0, false, this.registeredKeys.contains(configId), null, 476));
            log(decode(312, 322, 10081) + configId + decode(322, 366, 475));
        }

        ConfigBean configBean = this.configBeans.get(configId);
        if (configBean != null) {
            configBean.setState(10);
        }

    }

    /**
     * Records configs that have a newer version to fetch, creating each missing bean or updating
     * type, version, update mark and registered flag on an existing one; bean state codes are not
     * changed here.
     */
    public final void addUpdateConfigs(List<ConfigEntry> list) {
        log(decode(503, 539, 8389) + list);

        for (ConfigEntry configEntry : list) {
            if (this.configBeans.get(configEntry.getConfigId()) == null) {
                // A new bean gets true as its fifth constructor argument; for existing beans
                // markUpdate is called further down instead.
                this.configBeans.put(configEntry.getConfigId(), new ConfigBean(this.cloudConfigCache, configEntry.getConfigId(), configEntry.getConfigType(), configEntry.getVersion(), true, this.registeredKeys.contains(configEntry.getConfigId()), null, 448));
                log(decode(539, 549, 6635) + configEntry.getConfigId() + decode(549, 586, 5));
                // Skips the refresh steps below, which would only repeat what the constructor just
                // set.
                continue;
            }

            ConfigBean configBean = this.configBeans.get(configEntry.getConfigId());
            if (configBean == null) {
                throw new NullPointerException();
            }

            configBean.setConfigType(configEntry.getConfigType());
            configBean.setVersion(configEntry.getVersion());
            configBean.markUpdate();
            configBean.setRegistered(this.registeredKeys.contains(configEntry.getConfigId()));
        }

    }

    @Override
    public final void onConfigUpdateFailed(String configId, int code) {
        if (this.configBeans.get(configId) == null) {
            this.configBeans.putIfAbsent(configId, new ConfigBean(this.cloudConfigCache, configId, 0, 0, false, false, null, 508));
            log(decode(374, 384, 6676) + configId + decode(384, 420, 677));
        }

        ConfigBean configBean = this.configBeans.get(configId);
        if (configBean != null) {
            configBean.setErrorCode(code);
            configBean.setState(40);
        }

    }

    @Override
    public final void onConfigLoaded(int configType, String configId, int version, String path) {
        log(decode(117, 138, 3423) + configId + decode(138, 140, 8435) + configType + decode(140, 142, 4893) + version + decode(142, 147, 4442) + path);
        // An empty path leaves the cached version unchanged, so only loads that produced a file
        // advance the cache.
        if (path.length() > 0) {
            this.cloudConfigCache.setInt(configId, version);
        }

        if (this.configBeans.get(configId) == null) {
            this.configBeans.putIfAbsent(configId, new ConfigBean(this.cloudConfigCache, configId, 0, 0, false, false, null, 508));
            log(decode(147, 157, 5627) + configId + decode(157, 193, 9746));
        }

        ConfigBean configBean = this.configBeans.get(configId);
        if (configBean != null) {
            configBean.setConfigType(configType);
            configBean.setVersion(version);
            // Type, version and path are stored before state 101 so any reader that sees the
            // loaded state finds the new values.
            configBean.setPath(path);
            log(decode(193, 218, 2345));
            configBean.setState(101);
        }

        // ConfigManager is told of the change even when the path was empty.
        this.configManager.onConfigChanged(new ConfigEntry(configId, configType, version));
    }

    /**
     * 获取所有唯一标识key
     *
     * @return key的集合
     */
    public final List<String> getKeys() {
        // Registered keys come first in their stored order, followed by bean ids not registered,
        // in map iteration order. Example: registered ["a","b"], beans {"b","c"} gives
        // ["a","b","c"]; a registered id with no bean still appears.
        List<String> otherKeys = new ArrayList<>();
        for (String key : this.configBeans.keySet()) {
            if (!this.registeredKeys.contains(key)) {
                otherKeys.add(key);
            }
        }

        List<String> keys = new ArrayList<>(this.registeredKeys);
        keys.addAll(otherKeys);
        return keys;
    }

    /**
     * Never returns null: an unknown key gets a placeholder bean (type 0, version 0, not
     * registered) that is stored for later calls.
     */
    public final ConfigBean getConfigBean(String key) {
        ConfigBean configBean = this.configBeans.get(key);
        if (configBean == null) {
            configBean = new ConfigBean(this.cloudConfigCache, key, 0, 0, false, false, null, 508);
            log(decode(468, 478, 2036) + key + decode(478, 493, 5296));
            // 并发创建时以先放入的为准
            ConfigBean existing = this.configBeans.putIfAbsent(key, configBean);
            if (existing != null) {
                configBean = existing;
            }
        }

        return configBean;
    }

    private void log(String msg) {
        // Every message goes out at debug level under one fixed tag; the trailing arguments are
        // passed unchanged to Logger.debug.
        Logger.debug(this.logger, decode(23, 34, 5869), msg, null, null, 12);
    }

    /**
     * Builds a string of end - start chars by XOR-ing each short in encodedStrings[start, end)
     * with key and keeping the low 16 bits; for example start 23, end 34 yields 11 chars.
     */
    private static String decode(int start, int end, int key) {
        char[] caStr = new char[end - start];
        int j = 0;
        while (j < end - start) {
            caStr[j] = (char) (encodedStrings[start + j] ^ key);
            ++j;
        }
        return new String(caStr);
    }

    /**
     * Shared by every decode call; each caller picks its own range and key, so ranges must stay
     * aligned with this array.
     */
    private static short[] encodedStrings = {7453, 7455, 7442, 7442, 7452, 7455, 7453, 7445, 3092, 3097, 3074, 3123, 3103, 3102, 3094, 3097, 3095, 5442, 5441, 5449, 5449, 5451, 5468, 5806, 5762, 5763, 5771, 5764, 5770, 5822, 5785, 5772, 5785, 5768, 9260, 9248, 9249, 9257, 9254, 9256, 9218, 9262, 9279, 9313, 9252, 9258, 9270, 9276, 3509, 3513, 3512, 3504, 3519, 3505, 3487, 3506, 823, 828, 814, 889, 781, 811, 824, 826, 828, 770, 8447, 8322, 8395, 8401, 8322, 8385, 8400, 8391, 8387, 8406, 8391, 8322, 8405, 8394, 8391, 8396, 8322, 8397, 8396, 8417, 8397, 8396, 8388, 8395, 8389, 8428, 8391, 8405, 8436, 8391, 8400, 8401, 8395, 8397, 8396, 8332, 8332, 8332, 8332, 1964, 1952, 1953, 1961, 1958, 1960, 1926, 1963, 7682, 7699, 7686, 7706, 3376, 3377, 3356, 3376, 3377, 3385, 3382, 3384, 3455, 3370, 3375, 3387, 3390, 3371, 3386, 3387, 3455, 3441, 3441, 3455, 3332, 8415, 8403, 4913, 4925, 4359, 4474, 4471, 4452, 4474, 5525, 5534, 5516, 5595, 5551, 5513, 5530, 5528, 5534, 5536, 9807, 9778, 9851, 9825, 9778, 9841, 9824, 9847, 9843, 9830, 9847, 9778, 9829, 9850, 9847, 9852, 9778, 9853, 9852, 9809, 9853, 9852, 9844, 9851, 9845, 9799, 9826, 9846, 9843, 9830, 9847, 9846, 9788, 9788, 9788, 9788, 2379, 2380, 2383, 2374, 2395, 2380, 2313, 2378, 2369, 2376, 2375, 2382, 2380, 2381, 2313, 2394, 2397, 2376, 2397, 2380, 2311, 2311, 2311, 2311, 2313, 9534, 9522, 9523, 9531, 9524, 9530, 9492, 9529, 2368, 2369, 2412, 2368, 2369, 2377, 2374, 2376, 2319, 2371, 2368, 2382, 2379, 2374, 2369, 2376, 2319, 2377, 2382, 2374, 2371, 2378, 2379, 2305, 2305, 2319, 2420, 7528, 7524, 1866, 1847, 1850, 1833, 1847, 2382, 2370, 2319, 2311, 2321, 2321, 2307, 2309, 2311, 2392, 2370, 7840, 7851, 7859, 7850, 7848, 7845, 7851, 7840, 7908, 7842, 7845, 7853, 7848, 7841, 7840, 7912, 7908, 7847, 7857, 7862, 7862, 7841, 7850, 7856, 7908, 7863, 7856, 7841, 7860, 7908, 7853, 7863, 7908, 2855, 2859, 2858, 2850, 2861, 2851, 2829, 2848, 9999, 9988, 10006, 10049, 10037, 10003, 9984, 9986, 9988, 10042, 390, 507, 434, 424, 507, 440, 425, 446, 442, 431, 446, 507, 428, 435, 446, 437, 507, 436, 437, 408, 436, 437, 445, 434, 444, 397, 446, 425, 424, 434, 436, 437, 408, 435, 446, 440, 432, 434, 437, 444, 501, 501, 501, 501, 7662, 7650, 7651, 7659, 7652, 7658, 7620, 7657, 6778, 6769, 6755, 6708, 6720, 6758, 6773, 6775, 6769, 6735, 760, 645, 716, 726, 645, 710, 727, 704, 708, 721, 704, 645, 722, 717, 704, 715, 645, 714, 715, 742, 714, 715, 707, 716, 706, 745, 714, 708, 705, 716, 715, 706, 651, 651, 651, 651, 2676, 2680, 2681, 2673, 2686, 2672, 2654, 2675, 2651, 2686, 2660, 2659, 2696, 2697, 2724, 2696, 2697, 2689, 2702, 2688, 2725, 2706, 2702, 2699, 2691, 2759, 2694, 2697, 2691, 2759, 2711, 2709, 2690, 2699, 2696, 2694, 2691, 2761, 2761, 2759, 3165, 3153, 3152, 3160, 3159, 3161, 3191, 3162, 1946, 1937, 1923, 2004, 1952, 1926, 1941, 1943, 1937, 1967, 5357, 5264, 5337, 5315, 5264, 5331, 5314, 5333, 5329, 5316, 5333, 5278, 5278, 5278, 5278, 3097, 3093, 3092, 3100, 3091, 3101, 3126, 3091, 3081, 3086, 8362, 8363, 8326, 8362, 8363, 8355, 8364, 8354, 8421, 8356, 8374, 8374, 8352, 8369, 8421, 8358, 8362, 8373, 8364, 8352, 8353, 8421, 8356, 8363, 8353, 8421, 8373, 8375, 8352, 8361, 8362, 8356, 8353, 8427, 8427, 8421, 6533, 6542, 6556, 6603, 6591, 6553, 6538, 6536, 6542, 6576, 88, 37, 108, 118, 37, 102, 119, 96, 100, 113, 96, 37, 114, 109, 96, 107, 37, 106, 107, 77, 100, 119, 97, 70, 106, 97, 96, 73, 106, 100, 97, 96, 97, 43, 43, 43, 43, 2550, 2554, 2555, 2547, 2556, 2546, 2520, 2548, 2533, 2510, 2556, 2529, 2491, 2550, 2554, 2555, 2547, 2556, 2546, 2524, 2545, 2504, 2484, 2484, 10675, 2555, 2547, 2556, 2546, 2524, 2545, 2492, 2463, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2485, 2536, 3443, 3455, 3454, 3446, 3449, 3447, 3420, 3449, 3427, 3428, 1893, 1892, 1865, 1893, 1892, 1900, 1891, 1901, 1834, 1897, 1899, 1897, 1890, 1903, 1902, 1834, 1894, 1893, 1899, 1902, 1903, 1902, 1828, 1828, 1834, 8716, 8711, 8725, 8770, 8758, 8720, 8707, 8705, 8711, 8761, 4963, 4894, 4951, 4941, 4894, 4957, 4940, 4955, 4959, 4938, 4955, 4894, 4937, 4950, 4955, 4944, 4894, 4945, 4944, 4989, 4959, 4957, 4950, 4955, 4989, 4945, 4944, 4952, 4951, 4953, 4978, 4945, 4959, 4954, 4955, 4954, 4880, 4880, 4880, 4880, 150, 154, 155, 147, 156, 146, 184, 148, 133, 174, 156, 129, 219, 150, 154, 155, 147, 156, 146, 188, 145, 168, 212, 212, 8403, 155, 147, 156, 146, 188, 145, 220, 255, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 213, 136};
}
