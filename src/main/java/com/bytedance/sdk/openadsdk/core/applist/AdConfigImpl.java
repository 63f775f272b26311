/*
 * Holds the SDK's global and per-slot settings. parseConfig copies a server JSON object into the
 * fields, and saveConfig then writes them either to the multi-process store or to a local
 * preference file. loadConfig reads the same keys back, using the defaults the constructor sets.
 * Per-slot settings are kept in slotConfigs, keyed by each entry's baseUrl; a lookup that misses
 * builds a new default SlotSettings whose batch size depends on pendingIds. Every JSON key, store
 * name and preference key is produced by decryptString from slices of encodedStrings.
 */
package com.bytedance.sdk.openadsdk.core.applist;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.model.PageRecord;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebViewCacheManager;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadStatsReporter;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.multipro.prefs.MultiProcessSp;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in three ways: with defaults by the constructor, from a server response by
 * parseConfig, and from storage by loadConfig. Each persisted field therefore has a matching put
 * in saveConfig and a matching get in loadConfig, and these must use the same key slice. Some
 * getters read this instance's slotConfigs through getSlotConfig; others go through
 * AdSdkManager.getSettings(). The two groups agree only if that call returns this object.
 */
public class AdConfigImpl implements PersistentConfig {

    /**
     * Set by parseMediaPolicy, which accepts only 0 to 3. getFetchMode returns this value, and
     * isDownloadAllowed tests it against 0.
     */
    private int mediaPolicy;
    /**
     * Read from the global sub-object of the response. It is 0 when that object or its key is
     * absent, and isWifiOnly compares it with 1.
     */
    private int dataMode = 0;
    private String appInfoUrl;
    private int sampleRate;
    /**
     * Kept in milliseconds. parseConfig multiplies the server's number by 1000, so a server value
     * of 15 is stored as 15000.
     */
    private long timeoutMs;
    /**
     * The default of -1 is restored by loadConfig when nothing is stored. getDefaultDuration
     * returns it unchanged.
     */
    private int maxLevel = -1;
    private int splashFlag;
    private String policyUrl;
    private String appName;
    private String configVersion;
    private String appDescription;
    /**
     * Only loadConfig assigns this field. saveConfig writes it back only when it is non-empty.
     */
    private String versionName;
    private int adTypeFlag = 0;
    private String privacyUrl;
    /**
     * Ids added through addPendingId. createDefaultSlot gives these ids a batch size of 0 instead
     * of 1, so isSlotActive is false for them until a real slot entry exists.
     */
    private Set<String> pendingIds;
    /**
     * The parsed form of the extra object. extraJsonText holds the same data as text, because only
     * the text form can be persisted.
     */
    private JSONObject extraJson;
    private String extraJsonText;
    private int webViewMode;
    private String logUrl;
    private int cacheDurationSec;
    private int loadCount;
    private int pageSize;
    private String permissionUrl;
    /**
     * Maps each slot's baseUrl to its parsed SlotSettings. The map is rebuilt only from a
     * non-empty slot array, either from the response or from stored JSON text.
     */
    private Map<String, SlotSettings> slotConfigs;
    private int enableFlag;
    private int fetchMode;
    private int retryTimes;
    private int loadLimit;
    private int trackFlag;
    /**
     * Wall-clock milliseconds of the last successful parse, persisted so that it survives a
     * restart. getAllowedIds and getBlockedIds compare it with the current time.
     */
    private long updateTime;
    /**
     * Wrapped in synchronized sets because getAllowedIds may iterate them while parseConfig or
     * loadConfig clears and refills them.
     */
    private Set<String> allowedIds;
    private Set<String> blockedIds;
    private int intervalSec;
    private int downloadFlag;
    private int cacheSizeMb;
    /**
     * A copy-on-write list, so that callers of getRuleList can iterate it while a parse clears and
     * refills it.
     */
    private List<RuleItem> ruleList;
    private Set<String> lockedIds;
    private int requestTimeout;
    /**
     * Starts as a synchronized set. After any parse or load, filterEmpty replaces it with a plain
     * HashSet.
     */
    private Set<String> hostWhiteList;
    private Map<String, ConfigEntry> entryMap;
    /**
     * Like versionName, only loadConfig assigns this field, and saveConfig skips it while it is
     * empty.
     */
    private String dataSourceUrl;
    private int priority;

    /**
     * Sets the same defaults that parseConfig and loadConfig fall back to when a key is missing.
     * For example, a config that was never saved still reports 3000 ms for requestTimeout and 30
     * MB for the cache.
     */
    public AdConfigImpl() {
        fetchMode = 1;
        retryTimes = 5;
        pageSize = 1;
        cacheSizeMb = 30;
        enableFlag = 1;
        loadLimit = 50;
        requestTimeout = 3000;
        loadCount = 100;
        sampleRate = 5;
        cacheDurationSec = 3600;
        intervalSec = 30;
        pendingIds = new HashSet<String>();
        timeoutMs = 10000L;
        extraJson = null;
        extraJsonText = "";
        // configVersion, appName and appDescription start from decoded default strings. loadConfig
        // and parseConfig use the same defaults, and getAppName and getAppDescription return them
        // again when a value turns out empty.
        configVersion = decryptString(55, 124, 593);
        slotConfigs = new HashMap<String, SlotSettings>();
        entryMap = new HashMap<String, ConfigEntry>();
        adTypeFlag = 0;
        trackFlag = 0;
        splashFlag = 0;
        downloadFlag = 1;
        updateTime = 0L;
        hostWhiteList = Collections.synchronizedSet(new HashSet<String>());
        allowedIds = Collections.synchronizedSet(new HashSet<String>());
        blockedIds = Collections.synchronizedSet(new HashSet<String>());
        priority = 0;
        ruleList = new CopyOnWriteArrayList<RuleItem>();
        lockedIds = Collections.synchronizedSet(new HashSet<String>());
        appName = decryptString(0, 19, 5643);
        appDescription = decryptString(19, 55, 1280);
    }

    /**
     * Must be called before the first getSlotConfig for that id to have any effect. The default
     * slot is rebuilt on every miss, so a later call changes the results of later lookups.
     */
    public void addPendingId(String id) {
        pendingIds.add(id);
    }

    /**
     * Uses the slot's priority to decide if network work may run. With priority 1, the method
     * returns the result of NetworkUtils.isWifi. With priority 2, it returns true for any network
     * type other than 0. Every other value, including values from a malformed slot entry, returns
     * false.
     */
    public boolean isNetworkAllowed(String slotId) {
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        switch (cfg.priority) {
            case 1:
                return NetworkUtils.isWifi(AdSdkManager.getContext());
            case 2:
                return NetworkUtils.getNetworkType(AdSdkManager.getContext()) != 0;
            default:
                return false;
        }
    }

    /**
     * Copies one server response into the fields, then refreshes DownloadStatsReporter and
     * persists everything through saveConfig. Scalar keys that are missing fall back to fixed
     * defaults. Nested objects (global, poll, privacy, fetch, request, cache) only change their
     * fields when the object is present, so an absent object keeps the earlier values. Rules and
     * slots are replaced only when their arrays are present; for slots, the array must also be
     * non-empty.
     */
    @Override
    public void parseConfig(@NonNull JSONObject data) {
        // The global object sets dataMode, maxLevel and priority. When it is missing, all three
        // keep their current values rather than being reset.
        JSONObject globalObj = data.optJSONObject(decryptString(4264, 4281, 1485));
        if (globalObj != null) {
            int modeVal = globalObj.optInt(decryptString(4281, 4294, 7184), 0);
            dataMode = modeVal;
            int level = globalObj.optInt(decryptString(4294, 4305, 6334), -1);
            maxLevel = level;
            int prio = globalObj.optInt(decryptString(4305, 4316, 7988), 0);
            priority = prio;
        }
        // Each of these string fields has a decoded default. A response without the key therefore
        // replaces the current value with that default, rather than keeping the old one.
        String cfgVer = data.optString(decryptString(4316, 4335, 5364), decryptString(4335, 4404, 1061));
        configVersion = cfgVer;
        String name = data.optString(decryptString(4404, 4411, 8931), decryptString(4411, 4430, 4760));
        appName = name;
        String desc = data.optString(decryptString(4430, 4441, 7176), decryptString(4441, 4477, 3576));
        appDescription = desc;
        logUrl = data.optString(decryptString(4477, 4482, 8442));
        intervalSec = data.optInt(decryptString(4482, 4496, 5629), 30);
        // When the poll object exists but lacks its keys, optLong and optInt return 0. timeoutMs
        // and loadLimit then become 0, not their constructor defaults.
        JSONObject pollObj = data.optJSONObject(decryptString(4496, 4506, 4605));
        if (pollObj != null) {
            timeoutMs = pollObj.optLong(decryptString(4506, 4514, 7393)) * 1000L;
            loadLimit = pollObj.optInt(decryptString(4514, 4517, 5396));
        }
        sampleRate = data.optInt(decryptString(4517, 4521, 2993), 5);
        cacheDurationSec = data.optInt(decryptString(4521, 4539, 5566), 3600);
        // When the privacy object is present, both URLs are replaced; a missing key gives an empty
        // string.
        JSONObject privObj = data.optJSONObject(decryptString(4539, 4545, 7890));
        if (privObj != null) {
            privacyUrl = privObj.optString(decryptString(4545, 4552, 4914));
            policyUrl = privObj.optString(decryptString(4552, 4557, 6697));
        } else {
            // With no privacy object, the stored copies of both URLs are deleted from whichever
            // store this process uses. The in-memory fields are left as they were.
            if (MultiProcessUtils.isMultiProcess()) {
                MultiProcessSp.removeKey(decryptString(4557, 4572, 1488), decryptString(4572, 4587, 5736));
                MultiProcessSp.removeKey(decryptString(4587, 4602, 2848), decryptString(4602, 4615, 3963));
            } else {
                PreferenceHelper sp = getPreferenceHelper();
                sp.remove(decryptString(4615, 4630, 4390));
                sp.remove(decryptString(4630, 4643, 7687));
            }
        }
        // fetchMode and retryTimes change only when this object is present. Inside it, missing
        // keys give 1 and 5.
        JSONObject fetchObj = data.optJSONObject(decryptString(4643, 4651, 554));
        if (fetchObj != null) {
            fetchMode = fetchObj.optInt(decryptString(4651, 4671, 3049), 1);
            retryTimes = fetchObj.optInt(decryptString(4671, 4690, 9098), 5);
        }
        permissionUrl = data.optString(decryptString(4690, 4699, 8730));
        appInfoUrl = data.optString(decryptString(4699, 4713, 5228));
        // parseMediaPolicy and parseWebViewMode assign their fields themselves and also return the
        // value. The assignments here therefore store the same, already range-checked, number.
        mediaPolicy = parseMediaPolicy(data);
        Logger.debug(decryptString(4713, 4723, 3540), decryptString(4723, 4748, 7172) + mediaPolicy);
        webViewMode = parseWebViewMode(data);
        Logger.debug(decryptString(4748, 4758, 7814), decryptString(4758, 4784, 4521) + webViewMode);
        splashFlag = data.optInt(decryptString(4784, 4796, 9816), 0);
        downloadFlag = data.optInt(decryptString(4796, 4807, 2173), 1);
        trackFlag = data.optInt(decryptString(4807, 4809, 4770), 0);
        loadCount = data.optInt(decryptString(4809, 4821, 889), 100);
        // Inside the request object, a missing timeout gives 3000. A value of 0 or less is kept
        // here, and getRequestTimeout corrects it later.
        JSONObject reqObj = data.optJSONObject(decryptString(4821, 4838, 2745));
        if (reqObj != null) {
            requestTimeout = reqObj.optInt(decryptString(4838, 4860, 3798), 3000);
            try {
                // The host list is cleared before it is refilled, so an empty or missing host
                // array leaves it empty. Any failure, such as a non-string element, is logged and
                // leaves whatever was added up to that point.
                hostWhiteList.clear();
                JSONArray hostArr = reqObj.optJSONArray(decryptString(4860, 4871, 4637));
                if (hostArr != null && hostArr.length() != 0) {
                    for (int i = 0; i < hostArr.length(); i++) {
                        String val = hostArr.getString(i);
                        hostWhiteList.add(val);
                    }
                }
                // filterEmpty drops empty hosts and returns a new set, which replaces the field.
                hostWhiteList = filterEmpty(hostWhiteList);
            } catch (Throwable t) {
                Logger.error(decryptString(4871, 4901, 5503) + t);
            }
        }
        // Taken after the request section and before the id lists are rebuilt. It marks the start
        // of the window in which getAllowedIds and getBlockedIds return data, and saveConfig
        // persists it.
        updateTime = System.currentTimeMillis();
        // The allowed ids are cleared even when the array is absent. A response without it
        // therefore empties the list instead of keeping the old ids.
        allowedIds.clear();
        JSONArray allowArr = data.optJSONArray(decryptString(4901, 4914, 9833));
        if (allowArr != null) {
            int len = allowArr.length();
            for (int i = 0; i < len; i++) {
                String s = allowArr.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    allowedIds.add(s);
                }
            }
        }
        // Uses the same clear-then-fill rule as the allowed ids. Empty strings, and elements for
        // which optString gives an empty string, are skipped.
        blockedIds.clear();
        JSONArray blockArr = data.optJSONArray(decryptString(4914, 4931, 4565));
        if (blockArr != null) {
            int len = blockArr.length();
            for (int i = 0; i < len; i++) {
                String s = blockArr.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    blockedIds.add(s);
                }
            }
        }
        // pageSize, cacheSizeMb, enableFlag and adTypeFlag change only when the cache object is
        // present. Inside it, missing keys give 1, 30, 1 and 0.
        JSONObject cacheObj = data.optJSONObject(decryptString(4931, 4946, 9688));
        if (cacheObj != null) {
            pageSize = cacheObj.optInt(decryptString(4946, 4956, 3082), 1);
            cacheSizeMb = cacheObj.optInt(decryptString(4956, 4963, 1341), 30);
            enableFlag = cacheObj.optInt(decryptString(4963, 4982, 7717), 1);
            adTypeFlag = cacheObj.optInt(decryptString(4982, 5001, 597), 0);
        }
        // When the key is absent, extraJson becomes null and extraJsonText becomes "", so
        // saveConfig stores an empty text and loadConfig skips parsing it.
        extraJson = data.optJSONObject(decryptString(5001, 5020, 8839));
        extraJsonText = extraJson != null ? extraJson.toString() : "";
        // rulesStr stays null unless a rules array arrives. saveConfig skips a null text, so the
        // previously stored rules remain on disk.
        String rulesStr = null;
        try {
            // Elements that are not JSON objects are skipped. Fields missing from an element read
            // as an empty string or 0.
            JSONArray rulesArr = data.optJSONArray(decryptString(5020, 5031, 1232));
            if (rulesArr != null) {
                rulesStr = rulesArr.toString();
                ruleList.clear();
                int size = rulesArr.length();
                for (int i = 0; i < size; i++) {
                    RuleItem item = new RuleItem();
                    JSONObject itemObj = rulesArr.optJSONObject(i);
                    if (itemObj != null) {
                        item.key = itemObj.optString(decryptString(5031, 5037, 5753));
                        item.name = itemObj.optString(decryptString(5037, 5044, 7400));
                        item.value = itemObj.optString(decryptString(5044, 5051, 6369));
                        item.type = itemObj.optInt(decryptString(5051, 5066, 1439));
                        // ruleList was cleared above, so it holds only this response's rules.
                        ruleList.add(item);
                    }
                }
            }
            // Runs whenever no exception was thrown, even if the response had no rules array. An
            // exception anywhere in the rules section is printed and also skips this call.
            WakeupTask.getInstance().register();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        String slotsStr = null;
        // As with rules, slotsStr stays null without an array, and the stored slot text is kept.
        JSONArray slotsArr = data.optJSONArray(decryptString(5066, 5083, 3308));
        if (slotsArr != null) {
            slotsStr = slotsArr.toString();
            int size = slotsArr.length();
            // An empty array leaves the existing map untouched. Only a non-empty array clears it
            // first.
            if (size > 0) {
                slotConfigs.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject slotObj = slotsArr.optJSONObject(i);
                    SlotSettings builder = parseAdSlot(slotObj);
                    if (builder != null) {
                        // parseAdSlot gives an empty baseUrl when the key is missing. Two entries
                        // with the same baseUrl leave only the later one in the map.
                        slotConfigs.put(builder.baseUrl, builder);
                    }
                }
            }
        }
        // Refreshing before saveConfig lets DownloadStatsReporter see the new fields even if the
        // write is slow. The raw slot and rule texts go to saveConfig so that loadConfig can
        // rebuild the same objects later.
        DownloadStatsReporter.refresh();
        saveConfig(slotsStr, rulesStr);
    }

    /**
     * Writes every persisted field under a decoded key. In multi-process mode, MultiProcessSp.put
     * takes a store name and a key; otherwise the PreferenceHelper from getPreferenceHelper takes
     * the key alone. Optional strings (privacy and policy URLs, rules, slots, versionName,
     * dataSourceUrl) are written only when non-empty, so an earlier stored value survives a
     * response that lacks them.
     */
    private void saveConfig(String slotsJson, String rulesJson) {
        if (MultiProcessUtils.isMultiProcess()) {
            MultiProcessSp.put(decryptString(139, 154, 9651), decryptString(154, 161, 8287), appName);
            MultiProcessSp.put(decryptString(161, 176, 8457), decryptString(176, 184, 1596), appDescription);
            MultiProcessSp.put(decryptString(184, 199, 2857), decryptString(199, 204, 6448), logUrl);
            MultiProcessSp.put(decryptString(204, 219, 4250), decryptString(219, 227, 2854), timeoutMs);
            MultiProcessSp.put(decryptString(227, 242, 8117), decryptString(242, 245, 6415), loadLimit);
            MultiProcessSp.put(decryptString(245, 260, 4878), decryptString(260, 286, 1861), pageSize);
            MultiProcessSp.put(decryptString(286, 301, 8915), decryptString(301, 324, 2863), cacheSizeMb);
            MultiProcessSp.put(decryptString(324, 339, 8510), decryptString(339, 371, 3267), enableFlag);
            MultiProcessSp.put(decryptString(371, 386, 4531), decryptString(386, 400, 2590), intervalSec);
            MultiProcessSp.put(decryptString(400, 415, 4432), decryptString(415, 419, 4468), sampleRate);
            MultiProcessSp.put(decryptString(419, 434, 6020), decryptString(434, 448, 7861), cacheDurationSec);
            MultiProcessSp.put(decryptString(448, 463, 8770), decryptString(463, 483, 5345), fetchMode);
            MultiProcessSp.put(decryptString(483, 498, 726), decryptString(498, 517, 9143), retryTimes);
            MultiProcessSp.put(decryptString(517, 532, 7852), decryptString(532, 548, 2424), mediaPolicy);
            MultiProcessSp.put(decryptString(548, 563, 4653), decryptString(563, 580, 3425), webViewMode);
            MultiProcessSp.put(decryptString(580, 595, 1680), decryptString(595, 607, 1427), splashFlag);
            MultiProcessSp.put(decryptString(607, 622, 3995), decryptString(622, 633, 8106), downloadFlag);
            MultiProcessSp.put(decryptString(633, 648, 5392), decryptString(648, 657, 9048), permissionUrl);
            MultiProcessSp.put(decryptString(657, 672, 7273), decryptString(672, 689, 364), appInfoUrl);
            MultiProcessSp.put(decryptString(689, 704, 1121), decryptString(704, 720, 1868), trackFlag);
            MultiProcessSp.put(decryptString(720, 735, 145), decryptString(735, 747, 8674), loadCount);
            MultiProcessSp.put(decryptString(747, 762, 5624), decryptString(762, 784, 2643), requestTimeout);
            // The host, allowed and blocked sets are stored as string sets. loadConfig reads them
            // back with getStringSet and copies or filters them into the fields.
            MultiProcessSp.put(decryptString(784, 799, 8178), decryptString(799, 810, 4929), hostWhiteList);
            MultiProcessSp.put(decryptString(810, 825, 1933), decryptString(825, 842, 8570), updateTime);
            MultiProcessSp.put(decryptString(842, 857, 4137), decryptString(857, 874, 4610), allowedIds);
            MultiProcessSp.put(decryptString(874, 889, 4762), decryptString(889, 905, 562), blockedIds);
            MultiProcessSp.put(decryptString(905, 920, 4255), decryptString(920, 940, 843), dataMode);
            MultiProcessSp.put(decryptString(940, 955, 2069), decryptString(955, 978, 1063), maxLevel);
            MultiProcessSp.put(decryptString(978, 993, 5286), decryptString(993, 1011, 4004), priority);
            MultiProcessSp.put(decryptString(1011, 1026, 3994), decryptString(1026, 1045, 1650), configVersion);
            MultiProcessSp.put(decryptString(1045, 1060, 7137), decryptString(1060, 1079, 204), extraJsonText);
            MultiProcessSp.put(decryptString(1079, 1094, 9763), decryptString(1094, 1113, 4679), adTypeFlag);
            // Skipping empty values matches loadConfig. There, a missing privacy or policy URL
            // reads back as null in multi-process mode, and through getString without a default
            // otherwise.
            if (!TextUtils.isEmpty(privacyUrl)) {
                MultiProcessSp.put(decryptString(1113, 1128, 2885), decryptString(1128, 1143, 8405), privacyUrl);
            }
            if (!TextUtils.isEmpty(policyUrl)) {
                MultiProcessSp.put(decryptString(1143, 1158, 8964), decryptString(1158, 1171, 2631), policyUrl);
            }
            if (!TextUtils.isEmpty(rulesJson)) {
                MultiProcessSp.put(decryptString(1171, 1186, 3238), decryptString(1186, 1197, 7624), rulesJson);
            }
            if (!TextUtils.isEmpty(slotsJson)) {
                MultiProcessSp.put(decryptString(1197, 1212, 4517), decryptString(1212, 1224, 9723), slotsJson);
            }
            if (!TextUtils.isEmpty(versionName)) {
                MultiProcessSp.put(decryptString(1224, 1239, 2977), decryptString(1239, 1251, 2670), versionName);
            }
            if (!TextUtils.isEmpty(dataSourceUrl)) {
                MultiProcessSp.put(decryptString(1251, 1266, 506), decryptString(1266, 1275, 2211), dataSourceUrl);
            }
        } else {
            // The local branch stores the same fields as the multi-process branch, with different
            // key slices. sampleRate is written further down in this branch.
            PreferenceHelper sp = getPreferenceHelper();
            sp.put(decryptString(1275, 1282, 400), appName);
            sp.put(decryptString(1282, 1290, 9241), appDescription);
            sp.put(decryptString(1290, 1295, 7128), logUrl);
            sp.put(decryptString(1295, 1303, 430), timeoutMs);
            sp.put(decryptString(1303, 1306, 9067), loadLimit);
            sp.put(decryptString(1306, 1332, 3373), pageSize);
            sp.put(decryptString(1332, 1355, 5737), cacheSizeMb);
            sp.put(decryptString(1355, 1387, 3288), enableFlag);
            sp.put(decryptString(1387, 1401, 4978), intervalSec);
            sp.put(decryptString(1401, 1415, 3989), cacheDurationSec);
            sp.put(decryptString(1415, 1435, 7590), fetchMode);
            sp.put(decryptString(1435, 1454, 8957), retryTimes);
            sp.put(decryptString(1454, 1463, 9417), permissionUrl);
            sp.put(decryptString(1463, 1480, 2029), appInfoUrl);
            sp.put(decryptString(1480, 1496, 8782), mediaPolicy);
            sp.put(decryptString(1496, 1513, 951), webViewMode);
            sp.put(decryptString(1513, 1525, 3015), splashFlag);
            sp.put(decryptString(1525, 1536, 9570), downloadFlag);
            sp.put(decryptString(1536, 1552, 2075), trackFlag);
            sp.put(decryptString(1552, 1564, 3938), loadCount);
            sp.put(decryptString(1564, 1586, 7626), requestTimeout);
            sp.put(decryptString(1586, 1597, 2045), hostWhiteList);
            sp.put(decryptString(1597, 1614, 3829), updateTime);
            sp.put(decryptString(1614, 1631, 7185), allowedIds);
            sp.put(decryptString(1631, 1647, 1030), blockedIds);
            sp.put(decryptString(1647, 1667, 5254), dataMode);
            sp.put(decryptString(1667, 1690, 1046), maxLevel);
            sp.put(decryptString(1690, 1709, 9647), configVersion);
            sp.put(decryptString(1709, 1727, 7475), priority);
            sp.put(decryptString(1727, 1746, 142), extraJsonText);
            sp.put(decryptString(1746, 1765, 6883), adTypeFlag);
            if (!TextUtils.isEmpty(privacyUrl)) {
                sp.put(decryptString(1765, 1780, 5668), privacyUrl);
            }
            if (!TextUtils.isEmpty(policyUrl)) {
                sp.put(decryptString(1780, 1793, 3467), policyUrl);
            }
            sp.put(decryptString(1793, 1797, 3140), sampleRate);
            if (!TextUtils.isEmpty(rulesJson)) {
                sp.put(decryptString(1797, 1808, 9884), rulesJson);
            }
            if (!TextUtils.isEmpty(slotsJson)) {
                sp.put(decryptString(1808, 1820, 8275), slotsJson);
            }
            if (!TextUtils.isEmpty(versionName)) {
                sp.put(decryptString(1820, 1832, 9293), versionName);
            }
            if (!TextUtils.isEmpty(dataSourceUrl)) {
                sp.put(decryptString(1832, 1841, 7561), dataSourceUrl);
            }
        }
    }

    /**
     * A null slot id counts as enabled. Otherwise the method is true only when the slot's flags
     * equal 1. An unknown slot gets the default flags of 1, so it is also enabled.
     */
    public boolean isVideoEnabled(String slotId) {
        if (slotId == null) {
            return true;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.flags == 1;
    }

    /**
     * Returns null, not an empty list, once the window has passed. With updateTime still 0 because
     * nothing was ever parsed or loaded, 0 + 172800000 is far below the current time, so the
     * result is null. Callers must handle both null and empty.
     */
    public List<String> getBlockedIds() {
        // entries expire 48 hours after the last config update
        if (updateTime + 172800000 < System.currentTimeMillis()) {
            return null;
        }
        // Copies into a new list, so callers cannot change the set and do not hold its lock while
        // iterating.
        List<String> list = new ArrayList<String>();
        for (String id : blockedIds) {
            list.add(id);
        }
        return list;
    }

    /**
     * Reads this instance's slot map. The int id is turned into its decimal string, so slot 42 is
     * looked up under "42". The result is the slot's interval field, which is 1 for a default
     * slot.
     */
    public int getSlotLevel(int slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.interval;
    }

    /**
     * A null id passes. Otherwise the slot passes only when its errorCode is 0.
     */
    public boolean isNotBlocked(String slotId) {
        if (slotId == null) {
            return true;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.errorCode == 0;
    }

    /**
     * For each key stored under the given key in WebViewCacheManager, builds one JSON object with
     * the record's name and value, and returns them as an array. Missing records are skipped, so
     * the array can be empty. It returns null when there are no keys or when anything throws.
     */
    public JSONArray getWebViewData(String key) {
        try {
            Set<String> ids = WebViewCacheManager.getKeys(key);
            if (ids != null && ids.size() != 0) {
                JSONArray arr = new JSONArray();
                for (String id : ids) {
                    PageRecord rec = WebViewCacheManager.getRecord(id);
                    if (rec != null) {
                        JSONObject obj = new JSONObject();
                        obj.put(decryptString(5138, 5140, 4630), rec.getName());
                        obj.put(decryptString(5140, 5143, 2621), rec.getValue());
                        arr.put(obj);
                    }
                }
                return arr;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds the fields from storage, choosing the same store as saveConfig and using the
     * constructor's defaults for missing keys. It then refreshes DownloadStatsReporter as
     * parseConfig does. mediaPolicy and webViewMode default to 1 here, and updateTime is restored,
     * so the allowed and blocked id window continues from the last parse. The id sets and the host
     * list are cleared before they are refilled.
     */
    @Override
    public void loadConfig() {
        if (MultiProcessUtils.isMultiProcess()) {
            appName = MultiProcessSp.getString(decryptString(2314, 2329, 9919), decryptString(2329, 2336, 2803), decryptString(2336, 2355, 5392));
            appDescription = MultiProcessSp.getString(decryptString(2355, 2370, 3740), decryptString(2370, 2378, 557), decryptString(2378, 2414, 1719));
            logUrl = MultiProcessSp.getString(decryptString(2414, 2429, 7408), decryptString(2429, 2434, 94), "");
            timeoutMs = MultiProcessSp.getLong(decryptString(2434, 2449, 2792), decryptString(2449, 2457, 1890), 10000L);
            loadLimit = MultiProcessSp.getInt(decryptString(2457, 2472, 6990), decryptString(2472, 2475, 7962), 50);
            pageSize = MultiProcessSp.getInt(decryptString(2475, 2490, 9238), decryptString(2490, 2516, 759), 1);
            cacheSizeMb = MultiProcessSp.getInt(decryptString(2516, 2531, 7807), decryptString(2531, 2554, 671), 30);
            enableFlag = MultiProcessSp.getInt(decryptString(2554, 2569, 3366), decryptString(2569, 2601, 5195), 1);
            intervalSec = MultiProcessSp.getInt(decryptString(2601, 2616, 97), decryptString(2616, 2630, 5867), 30);
            sampleRate = MultiProcessSp.getInt(decryptString(2630, 2645, 1561), decryptString(2645, 2649, 7595), 5);
            cacheDurationSec = MultiProcessSp.getInt(decryptString(2649, 2664, 4021), decryptString(2664, 2678, 9390), 3600);
            versionName = MultiProcessSp.getString(decryptString(2678, 2693, 2534), decryptString(2693, 2705, 8653), null);
            privacyUrl = MultiProcessSp.getString(decryptString(2705, 2720, 6125), decryptString(2720, 2735, 9394), null);
            policyUrl = MultiProcessSp.getString(decryptString(2735, 2750, 7761), decryptString(2750, 2763, 7890), null);
            fetchMode = MultiProcessSp.getInt(decryptString(2763, 2778, 5978), decryptString(2778, 2798, 3503), 1);
            retryTimes = MultiProcessSp.getInt(decryptString(2798, 2813, 3878), decryptString(2813, 2832, 6432), 5);
            permissionUrl = MultiProcessSp.getString(decryptString(2832, 2847, 9498), decryptString(2847, 2856, 1224), null);
            appInfoUrl = MultiProcessSp.getString(decryptString(2856, 2871, 6874), decryptString(2871, 2888, 9638), null);
            mediaPolicy = MultiProcessSp.getInt(decryptString(2888, 2903, 796), decryptString(2903, 2919, 4771), 1);
            webViewMode = MultiProcessSp.getInt(decryptString(2919, 2934, 3057), decryptString(2934, 2951, 8613), 1);
            splashFlag = MultiProcessSp.getInt(decryptString(2951, 2966, 9303), decryptString(2966, 2978, 1273), 0);
            downloadFlag = MultiProcessSp.getInt(decryptString(2978, 2993, 4805), decryptString(2993, 3004, 8956), 1);
            dataSourceUrl = MultiProcessSp.getString(decryptString(3004, 3019, 9955), decryptString(3019, 3028, 3871), null);
            trackFlag = MultiProcessSp.getInt(decryptString(3028, 3043, 6160), decryptString(3043, 3059, 7263), 0);
            loadCount = MultiProcessSp.getInt(decryptString(3059, 3074, 4233), decryptString(3074, 3086, 3162), 100);
            requestTimeout = MultiProcessSp.getInt(decryptString(3086, 3101, 2875), decryptString(3101, 3123, 5670), 3000);
            // The clear only empties the old set. The next line replaces the field with the stored
            // set, or with null, and filterEmpty turns null into an empty HashSet.
            hostWhiteList.clear();
            hostWhiteList = MultiProcessSp.getStringSet(decryptString(3123, 3138, 4312), decryptString(3138, 3149, 7244), null);
            hostWhiteList = filterEmpty(hostWhiteList);
            updateTime = MultiProcessSp.getLong(decryptString(3149, 3164, 6410), decryptString(3164, 3181, 7219), 0L);
            allowedIds.clear();
            dataMode = MultiProcessSp.getInt(decryptString(3181, 3196, 1034), decryptString(3196, 3216, 3748), 0);
            maxLevel = MultiProcessSp.getInt(decryptString(3216, 3231, 9544), decryptString(3231, 3254, 6477), -1);
            priority = MultiProcessSp.getInt(decryptString(3254, 3269, 4431), decryptString(3269, 3287, 9604), 0);
            configVersion = MultiProcessSp.getString(decryptString(3287, 3302, 2102), decryptString(3302, 3321, 2656), decryptString(3321, 3390, 1304));
            // The stored set is copied into the existing synchronized field instead of replacing
            // it, so the field keeps its wrapper.
            Set<String> allows = MultiProcessSp.getStringSet(decryptString(3390, 3405, 5789), decryptString(3405, 3422, 1144), null);
            if (allows != null && !allows.isEmpty()) {
                for (String s : allows) {
                    allowedIds.add(s);
                }
            }
            blockedIds.clear();
            Set<String> blocks = MultiProcessSp.getStringSet(decryptString(3422, 3437, 7633), decryptString(3437, 3453, 1328), null);
            if (blocks != null && !blocks.isEmpty()) {
                for (String s : blocks) {
                    blockedIds.add(s);
                }
            }
            String rulesJson = MultiProcessSp.getString(decryptString(3453, 3468, 2228), decryptString(3468, 3479, 6298), null);
            // This replaces ruleList's contents and registers WakeupTask. Nothing happens when no rules
            // text was stored.
            parseBlockedList(rulesJson);
            // Slots are rebuilt only from a non-empty stored array. Parse errors are swallowed,
            // and the map keeps what it held before.
            String slotsJson = MultiProcessSp.getString(decryptString(3479, 3494, 2308), decryptString(3494, 3506, 6017), null);
            if (!TextUtils.isEmpty(slotsJson)) {
                try {
                    JSONArray arr = new JSONArray(slotsJson);
                    int size = arr.length();
                    if (size > 0) {
                        slotConfigs.clear();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            SlotSettings builder = parseAdSlot(obj);
                            if (builder != null) {
                                slotConfigs.put(builder.baseUrl, builder);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // extraJson is only re-created from non-empty text. With empty text, the object field
            // keeps its previous value, which is null for a fresh instance.
            extraJsonText = MultiProcessSp.getString(decryptString(3506, 3521, 1141), decryptString(3521, 3540, 5729), "");
            if (!TextUtils.isEmpty(extraJsonText)) {
                try {
                    extraJson = new JSONObject(extraJsonText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adTypeFlag = MultiProcessSp.getInt(decryptString(3540, 3555, 4749), decryptString(3555, 3574, 7745), 0);
        } else {
            // The local branch loads the same fields as the multi-process branch. Here privacyUrl
            // and policyUrl are read with the getString overload that takes no default.
            PreferenceHelper sp = getPreferenceHelper();
            appName = sp.getString(decryptString(3574, 3581, 7122), decryptString(3581, 3600, 1712));
            appDescription = sp.getString(decryptString(3600, 3608, 6584), decryptString(3608, 3644, 6772));
            logUrl = sp.getString(decryptString(3644, 3649, 6680), "");
            timeoutMs = sp.getLong(decryptString(3649, 3657, 3442), 10000L);
            loadLimit = sp.getInt(decryptString(3657, 3660, 3824), 50);
            pageSize = sp.getInt(decryptString(3660, 3686, 7510), 1);
            cacheSizeMb = sp.getInt(decryptString(3686, 3709, 6299), 30);
            enableFlag = sp.getInt(decryptString(3709, 3741, 1997), 1);
            intervalSec = sp.getInt(decryptString(3741, 3755, 9461), 30);
            cacheDurationSec = sp.getInt(decryptString(3755, 3769, 8199), 3600);
            privacyUrl = sp.getString(decryptString(3769, 3784, 4521));
            policyUrl = sp.getString(decryptString(3784, 3797, 8598));
            sampleRate = sp.getInt(decryptString(3797, 3801, 4694), 5);
            versionName = sp.getString(decryptString(3801, 3813, 5528), null);
            fetchMode = sp.getInt(decryptString(3813, 3833, 5594), 1);
            retryTimes = sp.getInt(decryptString(3833, 3852, 2759), 5);
            permissionUrl = sp.getString(decryptString(3852, 3861, 7977), null);
            appInfoUrl = sp.getString(decryptString(3861, 3878, 6978), null);
            mediaPolicy = sp.getInt(decryptString(3878, 3894, 9934), 1);
            webViewMode = sp.getInt(decryptString(3894, 3911, 8938), 1);
            splashFlag = sp.getInt(decryptString(3911, 3923, 5650), 0);
            downloadFlag = sp.getInt(decryptString(3923, 3934, 2485), 1);
            dataSourceUrl = sp.getString(decryptString(3934, 3943, 2631), null);
            trackFlag = sp.getInt(decryptString(3943, 3959, 9582), 0);
            loadCount = sp.getInt(decryptString(3959, 3971, 8381), 100);
            requestTimeout = sp.getInt(decryptString(3971, 3993, 5067), 3000);
            hostWhiteList.clear();
            // Same pattern as the multi-process branch: the stored set, or null, goes through
            // filterEmpty, so the field always ends up as a non-null plain HashSet.
            hostWhiteList = sp.getStringSet(decryptString(3993, 4004, 6436), null);
            hostWhiteList = filterEmpty(hostWhiteList);
            updateTime = sp.getLong(decryptString(4004, 4021, 3638), 0L);
            allowedIds.clear();
            dataMode = sp.getInt(decryptString(4021, 4041, 512), 0);
            maxLevel = sp.getInt(decryptString(4041, 4064, 9365), -1);
            configVersion = sp.getString(decryptString(4064, 4083, 5614), decryptString(4083, 4152, 2519));
            priority = sp.getInt(decryptString(4152, 4170, 2516), 0);
            Set<String> allows = sp.getStringSet(decryptString(4170, 4187, 4495), null);
            if (allows != null && !allows.isEmpty()) {
                for (String s : allows) {
                    allowedIds.add(s);
                }
            }
            blockedIds.clear();
            Set<String> blocks = sp.getStringSet(decryptString(4187, 4203, 6529), null);
            if (blocks != null && !blocks.isEmpty()) {
                for (String s : blocks) {
                    blockedIds.add(s);
                }
            }
            // parseBlockedList does nothing for a null text, so ruleList keeps its current
            // contents and WakeupTask is not registered from here.
            String rulesJson = sp.getString(decryptString(4203, 4214, 487), null);
            parseBlockedList(rulesJson);
            // Rebuilt the same way as in the multi-process branch. An unreadable or empty stored
            // array leaves slotConfigs as it was.
            String slotsJson = sp.getString(decryptString(4214, 4226, 1225), null);
            if (!TextUtils.isEmpty(slotsJson)) {
                try {
                    JSONArray arr = new JSONArray(slotsJson);
                    int size = arr.length();
                    if (size > 0) {
                        slotConfigs.clear();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            SlotSettings builder = parseAdSlot(obj);
                            if (builder != null) {
                                slotConfigs.put(builder.baseUrl, builder);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            extraJsonText = sp.getString(decryptString(4226, 4245, 8104), "");
            if (!TextUtils.isEmpty(extraJsonText)) {
                try {
                    extraJson = new JSONObject(extraJsonText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adTypeFlag = sp.getInt(decryptString(4245, 4264, 6160), 0);
        }
        // Runs after both branches, so either store leads to the same refresh.
        DownloadStatsReporter.refresh();
    }

    /**
     * Uses this instance's map directly, without converting to a string. A null id falls through
     * to HashMap's null key, and then to a default slot whose limit is 3.
     */
    public int getMaxLoadCount(String slotId) {
        SlotSettings cfg = getSlotConfig(slotId);
        return cfg.limit;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * A null id returns 0. Otherwise the result is the slot's retries value, whose parse default
     * is 0.
     */
    public int getAdWidth(String slotId) {
        if (slotId == null) {
            return 0;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.retries;
    }

    public int getPageLimit() {
        return loadLimit;
    }

    /**
     * Returns null, not an empty array, when there are no hosts or when reading the set throws.
     * Otherwise it returns a new array, so callers cannot change the set through it.
     */
    public String[] getHostList() {
        try {
            if (hostWhiteList == null || hostWhiteList.size() == 0) {
                return null;
            }
            return hostWhiteList.toArray(new String[0]);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The result depends on getFetchMode, which returns mediaPolicy, not fetchMode. It is true for
     * policies 1, 2 and 3 and false only for 0.
     */
    public boolean isDownloadAllowed() {
        return getFetchMode() != 0;
    }

    /**
     * A null id gives 1500, the same number parseAdSlot uses when the slot omits its duration.
     */
    public int getRequestInterval(String slotId) {
        if (slotId == null) {
            return 1500;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.durationMs;
    }

    /**
     * Returns loadCount, which defaults to 100. getPageLimit returns loadLimit, a different field.
     */
    public int getLoadLimit() {
        return loadCount;
    }

    /**
     * Reads fetchMode directly, unlike isDownloadAllowed, which goes through getFetchMode.
     */
    public boolean isFetchEnabled() {
        return fetchMode == 1;
    }

    public boolean isAutoLoad() {
        return enableFlag == 1;
    }

    /**
     * Data mode 1 keeps uploads to Wi-Fi.
     */
    public boolean isWifiOnly() {
        return dataMode == 1;
    }

    public int getDataMode() {
        return dataMode;
    }

    /**
     * Replaces a stored value of 0 or less with 3000 on first read. For example, a response that
     * sent 0 makes this return 3000, and the field keeps 3000 until the next parse or load.
     */
    public int getRequestTimeout() {
        if (requestTimeout <= 0) {
            requestTimeout = 3000;
        }
        return requestTimeout;
    }

    /**
     * True only when batchSize is 1. A default slot has batch size 1 unless its id was added with
     * addPendingId.
     */
    public boolean isSlotActive(int slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.batchSize == 1;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getAppInfoUrl() {
        return appInfoUrl;
    }

    /**
     * A null id gives -1, the same number parseAdSlot uses when the timeout is missing.
     */
    public int getAdDuration(String slotId) {
        if (slotId == null) {
            return -1;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.timeout;
    }

    /**
     * True only when offset is 1. Both the default slot and the parse default use 0, so this is
     * false unless the server sets it.
     */
    public boolean isPreloadEnabled(String slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.offset == 1;
    }

    /**
     * The slot's maxAge wins unless it is -1, the value a default or unset slot carries. In that
     * case the limit is 20 when flag is true and 5 when it is false. For example, a slot with
     * maxAge 8 returns 8, and a null id with flag false returns 5.
     */
    public int getAdLimit(String slotId, boolean flag) {
        if (slotId == null) {
            return getDefaultLimit(flag);
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        if (cfg.maxAge != -1) {
            return cfg.maxAge;
        }
        return getDefaultLimit(flag);
    }

    public boolean isDownloadEnabled() {
        return downloadFlag == 1;
    }

    /**
     * No null check: String.valueOf turns a null id into the text "null", which is looked up like
     * any other id. The result is the slot's minCount, which is -1 when unset.
     */
    public int getRetryCount(String slotId) {
        return AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId)).minCount;
    }

    public boolean isSplashEnabled() {
        return splashFlag == 1;
    }

    /**
     * Returns the slot's retryCount, which is 1 for both the default and the parse fallback.
     */
    public int getSlotPriority(int slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.retryCount;
    }

    public boolean isAdFlagOn() {
        return adTypeFlag == 1;
    }

    /**
     * Always returns a new, non-null, unsynchronized HashSet. A null input gives an empty set,
     * empty strings are dropped, and any exception thrown while iterating also gives an empty set.
     */
    public static Set<String> filterEmpty(Set<String> set) {
        try {
            if (set == null) {
                return new HashSet<String>();
            }
            Set<String> result = new HashSet<String>();
            for (String item : set) {
                if (!TextUtils.isEmpty(item)) {
                    result.add(item);
                }
            }
            return result;
        } catch (Throwable t) {
            return new HashSet<String>();
        }
    }

    /**
     * Never returns null. A miss builds a new default with createDefaultSlot, and that default is
     * not stored in the map, so each miss creates a fresh object and changes to it are lost.
     */
    public SlotSettings getSlotConfig(String slotId) {
        SlotSettings builder = slotConfigs.get(slotId);
        if (builder == null) {
            return createDefaultSlot(slotId);
        }
        return builder;
    }

    /**
     * A null id gives 20. Otherwise the result is the slot's pageSize, which also defaults to 20.
     */
    public int getCacheTime(String slotId) {
        if (slotId == null) {
            return 20;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.pageSize;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    /**
     * A null id gives -1. Otherwise the result is the slot's maxCount, which is -1 when unset.
     */
    public int getAdLevel(String slotId) {
        if (slotId == null) {
            return -1;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.maxCount;
    }

    /**
     * Reads the policy with a default of 1 and maps anything outside 0 to 3 to 1. For example, 7
     * becomes 1 and 2 stays 2. It assigns mediaPolicy itself, so the field is already set before
     * parseConfig stores the return value.
     */
    private int parseMediaPolicy(JSONObject data) {
        mediaPolicy = data.optInt(decryptString(2246, 2262, 1987), 1);
        switch (mediaPolicy) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                mediaPolicy = 1;
                break;
        }
        return mediaPolicy;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    /**
     * Returns the slot's ttl, which is -1 for a default or unset slot.
     */
    public int getAdType(String slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.ttl;
    }

    /**
     * Mirrors the fallbacks of parseAdSlot, except that the batch size depends on pendingIds.
     * Fields that get no setter call here (level, errorCode, durationMs, threshold, retries,
     * delay) keep whatever SlotSettings.create() gives them.
     */
    private SlotSettings createDefaultSlot(String slotId) {
        int batch = !pendingIds.contains(slotId) ? 1 : 0;
        SlotSettings builder = SlotSettings.create();
        return builder
                .setBaseUrl(slotId)
                .setRetryCount(1)
                .setBatchSize(batch)
                .setThreadCount(2)
                .setPriority(1)
                .setConnectTimeout(1)
                .setMaxSize(100)
                .setOffset(0)
                .setInterval(1)
                .setLimit(3)
                .setMinCount(-1)
                .setMaxCount(-1)
                .setMode(2)
                .setTimeout(-1)
                .setFlags(1)
                .setTtl(-1)
                .setMaxAge(-1)
                .setPageSize(20)
                .setCount(5)
                .parseDomains(null);
    }

    /**
     * True when the slot's delay is 0, which is also the parse default.
     */
    public boolean isClickable(String slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.delay == 0;
    }

    /**
     * True only when the slot's domains field is non-null. Any exception during the lookup gives
     * false instead of propagating.
     */
    public boolean hasExtra(String slotId) {
        try {
            SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
            return cfg != null && cfg.domains != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isTrackEnabled() {
        return trackFlag == 1;
    }

    /**
     * Goes through getWebMode, so it is true exactly when webViewMode is 1, the default kept by
     * parseWebViewMode.
     */
    public boolean isWebOpen() {
        return getWebMode() == 1;
    }

    /**
     * Returns maxLevel, which is -1 until the global object or storage supplies a value.
     */
    public int getDefaultDuration() {
        return maxLevel;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Never returns null or empty. A stored or parsed empty name falls back to a decoded default
     * string.
     */
    @NonNull
    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            return decryptString(5083, 5102, 2189);
        }
        return appName;
    }

    /**
     * Returns the slot's count, which defaults to 5.
     */
    public int getSlotFlag(int slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.count;
    }

    /**
     * Follows the same rule as getAppName: an empty description is replaced by a decoded default.
     */
    @NonNull
    public String getAppDescription() {
        if (TextUtils.isEmpty(appDescription)) {
            return decryptString(5102, 5138, 1085);
        }
        return appDescription;
    }

    /**
     * Returns mediaPolicy, not the fetchMode field, so its range is 0 to 3 as enforced by
     * parseMediaPolicy.
     */
    public int getFetchMode() {
        return mediaPolicy;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public int getInterval() {
        return intervalSec;
    }

    /**
     * Used by getAdLimit when a slot has no maxAge of its own.
     */
    private int getDefaultLimit(boolean flag) {
        return flag ? 20 : 5;
    }

    /**
     * Slot 0 is treated like a missing id and returns false. Otherwise the result is true only
     * when mode is 1; default slots carry mode 2.
     */
    public boolean isDirectOpen(int slotId) {
        if (slotId == 0) {
            return false;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.mode == 1;
    }

    /**
     * Each call asks PreferenceHelper for the preference file under a decoded name, with the SDK
     * context. saveConfig, loadConfig and the privacy removal in parseConfig all use this helper
     * in single-process mode.
     */
    private PreferenceHelper getPreferenceHelper() {
        return PreferenceHelper.getInstance(decryptString(124, 139, 5175), AdSdkManager.getContext());
    }

    public int getWebMode() {
        return webViewMode;
    }

    /**
     * Accepts only 0 and 1, and maps anything else to 1. For example, 5 becomes 1. Like
     * parseMediaPolicy, it writes the field directly before returning it.
     */
    private int parseWebViewMode(JSONObject data) {
        webViewMode = data.optInt(decryptString(2262, 2279, 1318), 1);
        switch (webViewMode) {
            case 0:
            case 1:
                break;
            default:
                webViewMode = 1;
                break;
        }
        return webViewMode;
    }

    /**
     * Builds one SlotSettings from a JSON object, using a fixed fallback for every missing key,
     * and returns null only for a null object. A missing baseUrl becomes an empty string, which
     * parseConfig and loadConfig still use as a map key. The domains array, or null, goes to
     * parseDomains.
     */
    private static SlotSettings parseAdSlot(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        SlotSettings builder = SlotSettings.create();
        String baseUrl = obj.optString(decryptString(1841, 1848, 4204));
        int retryCount = obj.optInt(decryptString(1848, 1857, 576), 1);
        int batchSize = obj.optInt(decryptString(1857, 1870, 9090), 1);
        int threadCount = obj.optInt(decryptString(1870, 1880, 8702), 2);
        int priority = obj.optInt(decryptString(1880, 1890, 109), 1);
        int connectTimeout = obj.optInt(decryptString(1890, 1911, 4310), 1);
        int maxSize = obj.optInt(decryptString(1911, 1930, 4458), 100);
        int offset = obj.optInt(decryptString(1930, 1949, 9038), 0);
        int level = obj.optInt(decryptString(1949, 1966, 6373), 2);
        int interval = obj.optInt(decryptString(1966, 1986, 4457), 1);
        int limit = obj.optInt(decryptString(1986, 2004, 763), 3);
        int minCount = obj.optInt(decryptString(2004, 2016, 2965), -1);
        int maxCount = obj.optInt(decryptString(2016, 2034, 81), -1);
        int timeout = obj.optInt(decryptString(2034, 2061, 5458), -1);
        int mode = obj.optInt(decryptString(2061, 2074, 1949), 2);
        int flags = obj.optInt(decryptString(2074, 2085, 2640), 1);
        int errorCode = obj.optInt(decryptString(2085, 2095, 6030), 0);
        int durationMs = obj.optInt(decryptString(2095, 2104, 7682), 1500);
        int threshold = obj.optInt(decryptString(2104, 2125, 6572), 2);
        int ttl = obj.optInt(decryptString(2125, 2141, 7168), -1);
        int pageSize = obj.optInt(decryptString(2141, 2163, 899), 20);
        int maxAge = obj.optInt(decryptString(2163, 2182, 8130), -1);
        int retries = obj.optInt(decryptString(2182, 2202, 2439), 0);
        int delay = obj.optInt(decryptString(2202, 2220, 6831), 0);
        int count = obj.optInt(decryptString(2220, 2232, 4986), 5);
        JSONArray domainsArr = obj.optJSONArray(decryptString(2232, 2246, 316));
        return builder
                .setBaseUrl(baseUrl)
                .setRetryCount(retryCount)
                .setBatchSize(batchSize)
                .setThreadCount(threadCount)
                .setPriority(priority)
                .setConnectTimeout(connectTimeout)
                .setMaxSize(maxSize)
                .setOffset(offset)
                .setLevel(level)
                .setInterval(interval)
                .setLimit(limit)
                .setMinCount(minCount)
                .setMaxCount(maxCount)
                .setMode(mode)
                .setTimeout(timeout)
                .setFlags(flags)
                .setErrorCode(errorCode)
                .setDurationMs(durationMs)
                .setThreshold(threshold)
                .setTtl(ttl)
                .setMaxAge(maxAge)
                .setPageSize(pageSize)
                .setRetries(retries)
                .setDelay(delay)
                .setCount(count)
                .parseDomains(domainsArr);
    }

    /**
     * Rebuilds ruleList from the stored rules text and registers WakeupTask, reading the same four
     * fields per element as parseConfig. An empty or malformed text fails in the JSONArray
     * constructor, before the list is cleared, so the old rules stay; the error is printed.
     */
    private void parseBlockedList(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray arr = new JSONArray(json);
            ruleList.clear();
            int len = arr.length();
            int i = 0;
            while (i < len) {
                RuleItem item = new RuleItem();
                JSONObject obj = arr.optJSONObject(i);
                item.key = obj.optString(decryptString(2279, 2285, 8011));
                item.name = obj.optString(decryptString(2285, 2292, 3519));
                item.value = obj.optString(decryptString(2292, 2299, 2260));
                item.type = obj.optInt(decryptString(2299, 2314, 96));
                ruleList.add(item);
                i++;
            }
            WakeupTask.getInstance().register();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Converts megabytes to bytes in int arithmetic. For example, the default 30 gives 31457280.
     * Values of 2048 or more overflow int.
     */
    public int getMaxCacheBytes() {
        return cacheSizeMb * 1024 * 1024;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Returns pageSize, which comes from the cache object and defaults to 1.
     */
    public int getCacheLimit() {
        return pageSize;
    }

    /**
     * May return null, either after a response without the extra object or when no stored text
     * could be parsed.
     */
    public JSONObject getExtraJson() {
        return extraJson;
    }

    /**
     * Returns the slot's threshold. Its parse default is 2; a default slot leaves it to
     * SlotSettings.create().
     */
    public int getDynamicLoadCount(String slotId) {
        SlotSettings cfg = getSlotConfig(String.valueOf(slotId));
        return cfg.threshold;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A null id counts as enabled. Otherwise the method is true only when the slot's
     * connectTimeout is 1, which is also its default.
     */
    public boolean isMuteEnabled(String slotId) {
        if (slotId == null) {
            return true;
        }
        SlotSettings cfg = AdSdkManager.getSettings().getSlotConfig(String.valueOf(slotId));
        return cfg.connectTimeout == 1;
    }

    /**
     * Follows the same expiry and copy rules as getBlockedIds, so callers must handle a null
     * result as well as an empty list.
     */
    public List<String> getAllowedIds() {
        // entries expire 48 hours after the last config update
        if (updateTime + 172800000 < System.currentTimeMillis()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String id : allowedIds) {
            list.add(id);
        }
        return list;
    }

    /**
     * Returns the live copy-on-write list, not a copy. Callers see later clears and refills, and
     * any change they make alters this config.
     */
    public List<RuleItem> getRuleList() {
        return ruleList;
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decryptString(int start, int end, int key) {
        // The range is half-open, so the result has end - start characters, and start must not
        // exceed end or the array size. Each char is the stored short XORed with the key,
        // truncated to 16 bits.
        int length = end - start;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Read only through decryptString, and every call site passes fixed start and end offsets into
     * this array. Inserting or removing an entry would shift every string after it, so edits must
     * keep all offsets consistent.
     */
    private static short[] encodedStrings = {
            5755, 5738, 5733, 5740, 5732, 5735, 5730, 5733, 5669, 5752, 5733, 5752, 5752, 5743, 5728, 5669,
            5736, 5732, 5734, 1381, 1400, 1396, 1388, 1391, 1383, 1326, 1395, 1390, 1395, 1395, 1380, 1387,
            1326, 1379, 1391, 1389, 1327, 1395, 1381, 1394, 1398, 1385, 1379, 1381, 1327, 1330, 1327, 1377,
            1392, 1392, 1375, 1388, 1391, 1383, 1327, 569, 549, 549, 545, 546, 619, 638, 638, 546, 567,
            610, 636, 549, 549, 562, 565, 575, 636, 549, 574, 546, 639, 545, 546, 549, 560, 549, 545, 639,
            562, 574, 572, 638, 574, 563, 571, 638, 560, 565, 636, 545, 560, 549, 549, 564, 547, 575, 638,
            547, 564, 575, 565, 564, 547, 564, 547, 638, 545, 560, 562, 570, 560, 566, 564, 639, 571,
            546, 574, 575, 5187, 5187, 5224, 5188, 5203, 5212, 5224, 5188, 5202, 5187, 5187, 5214, 5209, 5200,
            5188, 9671, 9671, 9708, 9664, 9687, 9688, 9708, 9664, 9686, 9671, 9671, 9690, 9693, 9684, 9664,
            8234, 8237, 8243, 8192, 8254, 8251, 8236, 8573, 8573, 8534, 8570, 8557, 8546, 8534, 8570, 8556,
            8573, 8573, 8544, 8551, 8558, 8570, 1609, 1614, 1616, 1635, 1629, 1616, 1619, 1627, 2909, 2909,
            2934, 2906, 2893, 2882, 2934, 2906, 2892, 2909, 2909, 2880, 2887, 2894, 2906, 6472, 6464, 6481,
            6468, 6488, 4334, 4334, 4293, 4329, 4350, 4337, 4293, 4329, 4351, 4334, 4334, 4339, 4340, 4349,
            4329, 2882, 2899, 2900, 2887, 2898, 2895, 2889, 2888, 8129, 8129, 8170, 8134, 8145, 8158, 8170,
            8134, 8144, 8129, 8129, 8156, 8155, 8146, 8134, 6498, 6510, 6519, 4986, 4986, 4945, 4989, 4970,
            4965, 4945, 4989, 4971, 4986, 4986, 4967, 4960, 4969, 4989, 1825, 1834, 1842, 1835, 1833, 1834,
            1828, 1825, 1818, 1830, 1834, 1835, 1827, 1836, 1826, 1818, 1825, 1833, 1818, 1835, 1824, 1841,
            1842, 1834, 1847, 1838, 8871, 8871, 8844, 8864, 8887, 8888, 8844, 8864, 8886, 8871, 8871, 8890,
            8893, 8884, 8864, 2891, 2880, 2904, 2881, 2883, 2880, 2894, 2891, 2928, 2892, 2880, 2881, 2889,
            2886, 2888, 2928, 2891, 2883, 2928, 2908, 2886, 2901, 2890, 8522, 8522, 8545, 8525, 8538, 8533,
            8545, 8525, 8539, 8522, 8522, 8535, 8528, 8537, 8525, 3239, 3244, 3252, 3245, 3247, 3244, 3234,
            3239, 3228, 3232, 3244, 3245, 3237, 3242, 3236, 3228, 3248, 3255, 3244, 3249, 3234, 3236, 3238,
            3228, 3242, 3245, 3255, 3238, 3249, 3245, 3234, 3247, 4551, 4551, 4588, 4544, 4567, 4568, 4588,
            4544, 4566, 4551, 4551, 4570, 4573, 4564, 4544, 2670, 2673, 2669, 2625, 2685, 2687, 2685, 2678,
            2683, 2625, 2666, 2679, 2675, 2683, 4388, 4388, 4367, 4387, 4404, 4411, 4367, 4387, 4405, 4388,
            4388, 4409, 4414, 4407, 4387, 4354, 4374, 4352, 4352, 6128, 6128, 6107, 6135, 6112, 6127, 6107,
            6135, 6113, 6128, 6128, 6125, 6122, 6115, 6135, 7891, 7888, 7873, 7894, 7901, 7914, 7873, 7888,
            7896, 7877, 7897, 7892, 7873, 7888, 8758, 8758, 8733, 8753, 8742, 8745, 8733, 8753, 8743, 8758,
            8758, 8747, 8748, 8741, 8753, 5270, 5252, 5251, 5310, 5256, 5263, 5255, 5262, 5310, 5270, 5256,
            5255, 5256, 5310, 5252, 5263, 5248, 5251, 5261, 5252, 674, 674, 649, 677, 690, 701, 649, 677,
            691, 674, 674, 703, 696, 689, 677, 9152, 9170, 9173, 9192, 9182, 9177, 9169, 9176, 9192, 9159,
            9174, 9168, 9170, 9192, 9172, 9176, 9154, 9177, 9155, 7896, 7896, 7923, 7903, 7880, 7879, 7923,
            7903, 7881, 7896, 7896, 7877, 7874, 7883, 7903, 2315, 2312, 2324, 2329, 2315, 2320, 2343, 2324,
            2327, 2329, 2332, 2343, 2316, 2305, 2312, 2333, 4697, 4697, 4722, 4702, 4681, 4678, 4722, 4702,
            4680, 4697, 4697, 4676, 4675, 4682, 4702, 3346, 3345, 3341, 3328, 3346, 3337, 3390, 3330, 3337,
            3332, 3330, 3338, 3390, 3349, 3352, 3345, 3332, 1764, 1764, 1743, 1763, 1780, 1787, 1743, 1763,
            1781, 1764, 1764, 1785, 1790, 1783, 1763, 1530, 1525, 1484, 1521, 1532, 1511, 1531, 1484, 1532,
            1507, 1526, 1533, 4079, 4079, 4036, 4072, 4095, 4080, 4036, 4072, 4094, 4079, 4079, 4082, 4085,
            4092, 4072, 8153, 8159, 8154, 8154, 8133, 8152, 8158, 8181, 8158, 8132, 8137, 5476, 5476, 5455,
            5475, 5492, 5499, 5455, 5475, 5493, 5476, 5476, 5497, 5502, 5495, 5475, 9000, 8993, 9012, 9015,
            9017, 9020, 8967, 9008, 9069, 7197, 7197, 7222, 7194, 7181, 7170, 7222, 7194, 7180, 7197, 7197,
            7168, 7175, 7182, 7194, 284, 256, 269, 277, 269, 270, 256, 265, 288, 259, 269, 264, 292, 345,
            313, 286, 256, 1045, 1045, 1086, 1042, 1029, 1034, 1086, 1042, 1028, 1045, 1045, 1032, 1039, 1030,
            1042, 1837, 1852, 1852, 1811, 1824, 1829, 1855, 1848, 1811, 1839, 1827, 1826, 1848, 1854, 1827,
            1824, 229, 229, 206, 226, 245, 250, 206, 226, 244, 229, 229, 248, 255, 246, 226, 8591, 8579,
            8602, 8637, 8598, 8594, 8590, 8637, 8577, 8588, 8598, 8593, 5516, 5516, 5543, 5515, 5532, 5523,
            5543, 5515, 5533, 5516, 5516, 5521, 5526, 5535, 5515, 2613, 2614, 2599, 2608, 2619, 2572, 2599,
            2595, 2623, 2572, 2599, 2618, 2622, 2614, 2620, 2598, 2599, 2572, 2608, 2599, 2593, 2623, 8070,
            8070, 8109, 8065, 8086, 8089, 8109, 8065, 8087, 8070, 8070, 8091, 8092, 8085, 8065, 4902, 4900,
            4898, 4906, 4910, 4894, 4905, 4910, 4914, 4917, 4914, 2041, 2041, 2002, 2046, 2025, 2022, 2002,
            2046, 2024, 2041, 2041, 2020, 2019, 2026, 2046, 8466, 8467, 8462, 8485, 8475, 8458, 8458, 8485,
            8470, 8467, 8457, 8462, 8485, 8462, 8467, 8471, 8479, 4189, 4189, 4214, 4186, 4173, 4162, 4214,
            4186, 4172, 4189, 4189, 4160, 4167, 4174, 4186, 4714, 4715, 4726, 4701, 4707, 4722, 4722, 4701,
            4718, 4715, 4721, 4726, 4701, 4710, 4707, 4726, 4707, 4846, 4846, 4805, 4841, 4862, 4849, 4805,
            4841, 4863, 4846, 4846, 4851, 4852, 4861, 4841, 577, 593, 602, 599, 607, 599, 621, 606, 603,
            577, 582, 621, 598, 595, 582, 595, 4331, 4331, 4288, 4332, 4347, 4340, 4288, 4332, 4346, 4331,
            4331, 4342, 4337, 4344, 4332, 808, 802, 825, 808, 807, 814, 788, 824, 827, 807, 810, 824, 803,
            788, 824, 828, 802, 831, 808, 803, 2145, 2145, 2122, 2150, 2161, 2174, 2122, 2150, 2160, 2145,
            2145, 2172, 2171, 2162, 2150, 1092, 1102, 1109, 1092, 1099, 1090, 1144, 1099, 1096, 1094, 1091,
            1144, 1108, 1111, 1099, 1094, 1108, 1103, 1144, 1107, 1102, 1098, 1090, 5330, 5330, 5369, 5333,
            5314, 5325, 5369, 5333, 5315, 5330, 5330, 5327, 5320, 5313, 5333, 4055, 4052, 4091, 4047, 4033,
            4061, 4091, 4045, 4034, 4091, 4055, 4052, 4091, 4039, 4037, 4039, 4044, 4033, 4078, 4078, 4037,
            4073, 4094, 4081, 4037, 4073, 4095, 4078, 4078, 4083, 4084, 4093, 4073, 1558, 1547, 1564, 1581,
            1558, 1536, 1555, 1541, 1581, 1559, 1564, 1557, 1563, 1564, 1559, 1581, 1543, 1536, 1566, 7061,
            7061, 7102, 7058, 7045, 7050, 7102, 7058, 7044, 7061, 7061, 7048, 7055, 7046, 7058, 168, 163,
            187, 162, 160, 163, 173, 168, 147, 191, 168, 167, 147, 175, 163, 162, 170, 165, 171,
            9815, 9815, 9852, 9808, 9799, 9800, 9852, 9808, 9798, 9815, 9815, 9802, 9805, 9796, 9808,
            4642, 4649, 4646, 4645, 4651, 4642, 4632, 4643, 4648, 4656, 4649, 4651, 4648, 4646, 4643,
            4632, 4648, 4663, 4659, 2865, 2865, 2842, 2870, 2849, 2862, 2842, 2870, 2848, 2865, 2865,
            2860, 2859, 2850, 2870, 8372, 8375, 8330, 8353, 8368, 8358, 8353, 8330, 8355, 8368, 8359,
            8358, 8380, 8378, 8379, 9072, 9072, 9051, 9079, 9056, 9071, 9051, 9079, 9057, 9072,
            9072, 9069, 9066, 9059, 9079, 2598, 2597, 2584, 2611, 2594, 2612, 2611, 2584, 2615,
            2598, 2613, 2598, 2602, 3282, 3282, 3321, 3285, 3266, 3277, 3321, 3285, 3267, 3282,
            3282, 3279, 3272, 3265, 3285, 7608, 7613, 7611, 7584, 7575, 7595, 7591, 7590, 7598,
            7585, 7599, 4561, 4561, 4602, 4566, 4545, 4558, 4602, 4566, 4544, 4561, 4561, 4556,
            4555, 4546, 4566, 9626, 9631, 9636, 9608, 9623, 9620, 9615, 9636, 9624, 9620, 9621, 9629,
            3029, 3029, 3070, 3026, 3013, 3018, 3070, 3026, 3012, 3029, 3029, 3016, 3023, 3014, 3026,
            2586, 2571, 2563, 2590, 2562, 2575, 2586, 2571, 2609, 2567, 2570, 2589,
            398, 398, 421, 393, 414, 401, 421, 393, 415, 398, 398, 403, 404, 413, 393,
            2263, 2259, 2255, 2300, 2250, 2253, 2245, 2252, 2256,
            485, 482, 508, 463, 497, 500, 483,
            9324, 9323, 9333, 9286, 9336, 9333, 9334, 9342,
            7072, 7080, 7097, 7084, 7088,
            458, 475, 476, 463, 474, 455, 449, 448,
            8966, 8970, 8979,
            3401, 3394, 3418, 3395, 3393, 3394, 3404, 3401, 3442, 3406, 3394, 3395, 3403, 3396, 3402, 3442, 3401, 3393, 3442, 3395, 3400, 3417, 3418, 3394, 3423, 3398,
            5645, 5638, 5662, 5639, 5637, 5638, 5640, 5645, 5686, 5642, 5638, 5639, 5647, 5632, 5646, 5686, 5645, 5637, 5686, 5658, 5632, 5651, 5644,
            3260, 3255, 3247, 3254, 3252, 3255, 3257, 3260, 3207, 3259, 3255, 3254, 3262, 3249, 3263, 3207, 3243, 3244, 3255, 3242, 3257, 3263, 3261, 3207, 3249, 3254, 3244, 3261, 3242, 3254, 3257, 3252,
            4866, 4893, 4865, 4909, 4881, 4883, 4881, 4890, 4887, 4909, 4870, 4891, 4895, 4887,
            4083, 4080, 4065, 4086, 4093, 4042, 4065, 4080, 4088, 4069, 4089, 4084, 4065, 4080,
            7633, 7619, 7620, 7673, 7631, 7624, 7616, 7625, 7673, 7633, 7631, 7616, 7631, 7673, 7619, 7624, 7623, 7620, 7626, 7619,
            8842, 8856, 8863, 8866, 8852, 8851, 8859, 8850, 8866, 8845, 8860, 8858, 8856, 8866, 8862, 8850, 8840, 8851, 8841,
            9401, 9392, 9381, 9382, 9384, 9389, 9366, 9377, 9468,
            1949, 1921, 1932, 1940, 1932, 1935, 1921, 1928, 1953, 1922, 1932, 1929, 1957, 2008, 1976, 1951, 1921,
            8765, 8766, 8738, 8751, 8765, 8742, 8721, 8738, 8737, 8751, 8746, 8721, 8762, 8759, 8766, 8747,
            964, 967, 987, 982, 964, 991, 1000, 980, 991, 978, 980, 988, 1000, 963, 974, 967, 978,
            2990, 2977, 2968, 2981, 2984, 2995, 2991, 2968, 2984, 2999, 2978, 2985,
            9489, 9495, 9490, 9490, 9485, 9488, 9494, 9533, 9494, 9484, 9473,
            2170, 2155, 2155, 2116, 2167, 2162, 2152, 2159, 2116, 2168, 2164, 2165, 2159, 2153, 2164, 2167,
            3855, 3843, 3866, 3901, 3862, 3858, 3854, 3901, 3841, 3852, 3862, 3857,
            7596, 7599, 7614, 7593, 7586, 7573, 7614, 7610, 7590, 7573, 7614, 7587, 7591, 7599, 7589, 7615, 7614, 7573, 7593, 7614, 7608, 7590,
            1946, 1944, 1950, 1942, 1938, 1954, 1941, 1938, 1934, 1929, 1934,
            3741, 3740, 3713, 3754, 3732, 3717, 3717, 3754, 3737, 3740, 3718, 3713, 3754, 3713, 3740, 3736, 3728,
            7289, 7288, 7269, 7246, 7280, 7265, 7265, 7246, 7293, 7288, 7266, 7269, 7246, 7285, 7280, 7269, 7280,
            1141, 1125, 1134, 1123, 1131, 1123, 1113, 1130, 1135, 1141, 1138, 1113, 1122, 1127, 1138, 1127,
            5349, 5359, 5364, 5349, 5354, 5347, 5337, 5365, 5366, 5354, 5351, 5365, 5358, 5337, 5365, 5361, 5359, 5362, 5349, 5358,
            1141, 1151, 1124, 1141, 1146, 1139, 1097, 1146, 1145, 1143, 1138, 1097, 1125, 1126, 1146, 1143, 1125, 1150, 1097, 1122, 1151, 1147, 1139,
            9675, 9686, 9665, 9712, 9675, 9693, 9678, 9688, 9712, 9674, 9665, 9672, 9670, 9665, 9674, 9712, 9690, 9693, 9667,
            7488, 7491, 7532, 7512, 7510, 7498, 7532, 7514, 7509, 7532, 7488, 7491, 7532, 7504, 7506, 7504, 7515, 7510,
            234, 225, 249, 224, 226, 225, 239, 234, 209, 253, 234, 229, 209, 237, 225, 224, 232, 231, 233,
            6790, 6797, 6786, 6785, 6799, 6790, 6844, 6791, 6796, 6804, 6797, 6799, 6796, 6786, 6791, 6844, 6796, 6803, 6807,
            5701, 5702, 5755, 5712, 5697, 5719, 5712, 5755, 5714, 5697, 5718, 5719, 5709, 5707, 5706,
            3562, 3561, 3540, 3583, 3566, 3576, 3583, 3540, 3579, 3562, 3577, 3562, 3558,
            3122, 3110, 3120, 3120,
            9964, 9961, 9967, 9972, 9923, 9983, 9971, 9970, 9978, 9973, 9979,
            8242, 8247, 8204, 8224, 8255, 8252, 8231, 8204, 8240, 8252, 8253, 8245,
            9273, 9256, 9248, 9277, 9249, 9260, 9273, 9256, 9234, 9252, 9257, 9278,
            7677, 7673, 7653, 7638, 7648, 7655, 7663, 7654, 7674,
            4111, 4099, 4104, 4105, 4147, 4101, 4104,
            545, 565, 564, 559, 543, 560, 556, 545, 569,
            9204, 9197, 9195, 9185, 9191, 9181, 9185, 9197, 9196, 9206, 9200, 9197, 9198,
            8588, 8584, 8609, 8590, 8588, 8603, 8594, 8593, 8607, 8602,
            3, 27, 50, 29, 31, 8, 1, 2, 12, 9,
            4260, 4275, 4279, 4274, 4233, 4256, 4287, 4274, 4275, 4281, 4233, 4272, 4260, 4281, 4283, 4233, 4277, 4279, 4277, 4286, 4275,
            4378, 4376, 4357, 4378, 4357, 4376, 4382, 4355, 4357, 4356, 4405, 4381, 4363, 4382, 4361, 4354, 4355, 4356, 4365,
            9021, 8997, 8999, 9022, 8977, 9018, 8999, 8995, 9003, 8977, 9002, 8999, 9021, 9022, 8994, 9007, 9015, 9003, 9002,
            6291, 6284, 6273, 6272, 6282, 6330, 6294, 6286, 6284, 6293, 6330, 6295, 6272, 6294, 6288, 6281, 6289,
            4379, 4364, 4366, 4406, 4362, 4379, 4364, 4360, 4381, 4352, 4383, 4364, 4406, 4362, 4358, 4359, 4381, 4379, 4358, 4357,
            651, 663, 666, 642, 676, 665, 666, 649, 676, 648, 659, 660, 652, 676, 655, 658, 662, 670,
            3047, 3043, 3018, 3046, 3070, 3068, 3045, 3018, 3041, 3068, 3064, 3056,
            52, 63, 53, 50, 48, 35, 53, 14, 50, 61, 62, 34, 52, 14, 37, 56, 60, 52,
            5410, 5438, 5427, 5419, 5427, 5424, 5438, 5431, 5389, 5431, 5436, 5430, 5425, 5427, 5408, 5430, 5389, 5425, 5438, 5437, 5409, 5431, 5389, 5414, 5435, 5439, 5431,
            2027, 2034, 2036, 2046, 2040, 1986, 2046, 2034, 2035, 2025, 2031, 2034, 2033,
            2617, 2614, 2575, 2595, 2616, 2623, 2599, 2575, 2599, 2617, 2622,
            6141, 6142, 6097, 6142, 6140, 6123, 6114, 6113, 6127, 6122,
            7793, 7798, 7789, 7794, 7773, 7798, 7787, 7791, 7783,
            6594, 6605, 6616, 6597, 6618, 6601, 6643, 6620, 6592, 6605, 6613, 6605, 6606, 6592, 6601, 6643, 6600, 6601, 6592, 6605, 6613,
            7284, 7273, 7277, 7269, 7263, 7279, 7285, 7284, 7263, 7267, 7279, 7278, 7284, 7282, 7279, 7276,
            1011, 1007, 994, 1018, 994, 993, 1007, 998, 988, 999, 1014, 1009, 994, 1015, 1002, 1004, 1005, 988, 1015, 1002, 1006, 998,
            8114, 8110, 8099, 8123, 8099, 8096, 8110, 8103, 8093, 8097, 8110, 8109, 8113, 8103, 8093, 8118, 8107, 8111, 8103,
            2551, 2539, 2534, 2558, 2534, 2533, 2539, 2530, 2520, 2549, 2530, 2544, 2534, 2549, 2531, 2520, 2547, 2558, 2551, 2530,
            6877, 6858, 6872, 6862, 6877, 6859, 6896, 6854, 6876, 6896, 6860, 6862, 6851, 6851, 6861, 6862, 6860, 6852,
            4883, 4876, 4901, 4873, 4881, 4883, 4874, 4901, 4878, 4883, 4887, 4895,
            332, 349, 334, 345, 338, 328, 355, 328, 332, 336, 355, 341, 344, 335,
            1968, 1971, 1967, 1954, 1968, 1963, 1948, 1967, 1964, 1954, 1959, 1948, 1975, 1978, 1971, 1958,
            1365, 1366, 1354, 1351, 1365, 1358, 1401, 1349, 1358, 1347, 1349, 1357, 1401, 1362, 1375, 1366, 1347,
            7978, 7976, 7999, 7970, 7972, 7973,
            3532, 3546, 3533, 3529, 3542, 3548, 3546,
            2212, 2229, 2231, 2239, 2229, 2227, 2225,
            23, 1, 11, 5, 21, 16, 63, 9, 14, 20, 5, 18, 22, 1, 12,
            9931, 9931, 9952, 9932, 9947, 9940, 9952, 9932, 9946, 9931, 9931, 9942, 9937, 9944, 9932,
            2694, 2689, 2719, 2732, 2706, 2711, 2688,
            5472, 5489, 5502, 5495, 5503, 5500, 5497, 5502, 5438, 5475, 5502, 5475, 5475, 5492, 5499, 5438, 5491, 5503, 5501,
            3816, 3816, 3779, 3823, 3832, 3831, 3779, 3823, 3833, 3816, 3816, 3829, 3826, 3835, 3823,
            600, 607, 577, 626, 588, 577, 578, 586,
            1746, 1743, 1731, 1755, 1752, 1744, 1689, 1732, 1753, 1732, 1732, 1747, 1756, 1689, 1748, 1752, 1754, 1688, 1732, 1746, 1733, 1729, 1758, 1748, 1746, 1688, 1669, 1688, 1750, 1735, 1735, 1768, 1755, 1752, 1744, 1688,
            7300, 7300, 7343, 7299, 7316, 7323, 7343, 7299, 7317, 7300, 7300, 7321, 7326, 7319, 7299,
            38, 46, 63, 42, 54,
            2716, 2716, 2743, 2715, 2700, 2691, 2743, 2715, 2701, 2716, 2716, 2689, 2694, 2703, 2715,
            1798, 1815, 1808, 1795, 1814, 1803, 1805, 1804,
            6970, 6970, 6929, 6973, 6954, 6949, 6929, 6973, 6955, 6970, 6970, 6951, 6944, 6953, 6973,
            8055, 8059, 8034,
            9314, 9314, 9289, 9317, 9330, 9341, 9289, 9317, 9331, 9314, 9314, 9343, 9336, 9329, 9317,
            659, 664, 640, 665, 667, 664, 662, 659, 680, 660, 664, 665, 657, 670, 656, 680, 659, 667, 680, 665, 658, 643, 640, 664, 645, 668,
            7691, 7691, 7712, 7692, 7707, 7700, 7712, 7692, 7706, 7691, 7691, 7702, 7697, 7704, 7692,
            763, 752, 744, 753, 755, 752, 766, 763, 704, 764, 752, 753, 761, 758, 760, 704, 763, 755, 704, 748, 758, 741, 762,
            3410, 3410, 3449, 3413, 3394, 3405, 3449, 3413, 3395, 3410, 3410, 3407, 3400, 3393, 3413,
            5167, 5156, 5180, 5157, 5159, 5156, 5162, 5167, 5140, 5160, 5156, 5157, 5165, 5154, 5164, 5140, 5176, 5183, 5156, 5177, 5162, 5164, 5166, 5140, 5154, 5157, 5183, 5166, 5177, 5157, 5162, 5159,
            21, 21, 62, 18, 5, 10, 62, 18, 4, 21, 21, 8, 15, 6, 18,
            5787, 5764, 5784, 5812, 5768, 5770, 5768, 5763, 5774, 5812, 5791, 5762, 5766, 5774,
            1645, 1645, 1606, 1642, 1661, 1650, 1606, 1642, 1660, 1645, 1645, 1648, 1655, 1662, 1642,
            7645, 7625, 7647, 7647,
            4033, 4033, 4074, 4038, 4049, 4062, 4074, 4038, 4048, 4033, 4033, 4060, 4059, 4050, 4038,
            9416, 9419, 9434, 9421, 9414, 9457, 9434, 9419, 9411, 9438, 9410, 9423, 9434, 9419,
            2450, 2450, 2489, 2453, 2434, 2445, 2489, 2453, 2435, 2450, 2450, 2447, 2440, 2433, 2453,
            8633, 8616, 8608, 8637, 8609, 8620, 8633, 8616, 8594, 8612, 8617, 8638,
            6041, 6041, 6066, 6046, 6025, 6022, 6066, 6046, 6024, 6041, 6041, 6020, 6019, 6026, 6046,
            9427, 9424, 9453, 9414, 9431, 9409, 9414, 9453, 9412, 9431, 9408, 9409, 9435, 9437, 9436,
            7717, 7717, 7694, 7714, 7733, 7738, 7694, 7714, 7732, 7717, 7717, 7736, 7743, 7734, 7714,
            7859, 7856, 7821, 7846, 7863, 7841, 7846, 7821, 7842, 7859, 7840, 7859, 7871,
            5934, 5934, 5893, 5929, 5950, 5937, 5893, 5929, 5951, 5934, 5934, 5939, 5940, 5949, 5929,
            3544, 3530, 3533, 3568, 3526, 3521, 3529, 3520, 3568, 3544, 3526, 3529, 3526, 3568, 3530, 3521, 3534, 3533, 3523, 3530,
            3922, 3922, 3961, 3925, 3906, 3917, 3961, 3925, 3907, 3922, 3922, 3919, 3912, 3905, 3925,
            6487, 6469, 6466, 6527, 6473, 6478, 6470, 6479, 6527, 6480, 6465, 6471, 6469, 6527, 6467, 6479, 6485, 6478, 6484,
            9582, 9582, 9541, 9577, 9598, 9585, 9541, 9577, 9599, 9582, 9582, 9587, 9588, 9597, 9577,
            1208, 1201, 1188, 1191, 1193, 1196, 1175, 1184, 1277,
            6830, 6830, 6789, 6825, 6846, 6833, 6789, 6825, 6847, 6830, 6830, 6835, 6836, 6845, 6825,
            9686, 9674, 9671, 9695, 9671, 9668, 9674, 9667, 9706, 9673, 9671, 9666, 9710, 9619, 9715, 9684, 9674,
            872, 872, 835, 879, 888, 887, 835, 879, 889, 872, 872, 885, 882, 891, 879,
            4816, 4819, 4815, 4802, 4816, 4811, 4860, 4815, 4812, 4802, 4807, 4860, 4823, 4826, 4819, 4806,
            2949, 2949, 2990, 2946, 2965, 2970, 2990, 2946, 2964, 2949, 2949, 2968, 2975, 2966, 2946,
            8662, 8661, 8649, 8644, 8662, 8653, 8698, 8646, 8653, 8640, 8646, 8654, 8698, 8657, 8668, 8661, 8640,
            9251, 9251, 9224, 9252, 9267, 9276, 9224, 9252, 9266, 9251, 9251, 9278, 9273, 9264, 9252,
            1168, 1183, 1190, 1179, 1174, 1165, 1169, 1190, 1174, 1161, 1180, 1175,
            4785, 4785, 4762, 4790, 4769, 4782, 4762, 4790, 4768, 4785, 4785, 4780, 4779, 4770, 4790,
            8847, 8841, 8844, 8844, 8851, 8846, 8840, 8867, 8840, 8850, 8863,
            9879, 9879, 9916, 9872, 9863, 9864, 9916, 9872, 9862, 9879, 9879, 9866, 9869, 9860, 9872,
            3947, 3951, 3955, 3904, 3958, 3953, 3961, 3952, 3948,
            6244, 6244, 6223, 6243, 6260, 6267, 6223, 6243, 6261, 6244, 6244, 6265, 6270, 6263, 6243,
            7230, 7215, 7215, 7168, 7219, 7222, 7212, 7211, 7168, 7228, 7216, 7217, 7211, 7213, 7216, 7219,
            4349, 4349, 4310, 4346, 4333, 4322, 4310, 4346, 4332, 4349, 4349, 4320, 4327, 4334, 4346,
            3127, 3131, 3106, 3077, 3118, 3114, 3126, 3077, 3129, 3124, 3118, 3113,
            2895, 2895, 2916, 2888, 2911, 2896, 2916, 2888, 2910, 2895, 2895, 2898, 2901, 2908, 2888,
            5696, 5699, 5714, 5701, 5710, 5753, 5714, 5718, 5706, 5753, 5714, 5711, 5707, 5699, 5705, 5715, 5714, 5753, 5701, 5714, 5716, 5706,
            4268, 4268, 4231, 4267, 4284, 4275, 4231, 4267, 4285, 4268, 4268, 4273, 4278, 4287, 4267,
            7211, 7209, 7215, 7207, 7203, 7187, 7204, 7203, 7231, 7224, 7231,
            6526, 6526, 6485, 6521, 6510, 6497, 6485, 6521, 6511, 6526, 6526, 6499, 6500, 6509, 6521,
            7259, 7258, 7239, 7276, 7250, 7235, 7235, 7276, 7263, 7258, 7232, 7239, 7276, 7239, 7258, 7262, 7254,
            1150, 1150, 1109, 1145, 1134, 1121, 1109, 1145, 1135, 1150, 1150, 1123, 1124, 1133, 1145,
            3783, 3789, 3798, 3783, 3784, 3777, 3835, 3799, 3796, 3784, 3781, 3799, 3788, 3835, 3799, 3795, 3789, 3792, 3783, 3788,
            9532, 9532, 9495, 9531, 9516, 9507, 9495, 9531, 9517, 9532, 9532, 9505, 9510, 9519, 9531,
            6446, 6436, 6463, 6446, 6433, 6440, 6418, 6433, 6434, 6444, 6441, 6418, 6462, 6461, 6433, 6444, 6462, 6437, 6418, 6457, 6436, 6432, 6440,
            4411, 4411, 4368, 4412, 4395, 4388, 4368, 4412, 4394, 4411, 4411, 4390, 4385, 4392, 4412,
            9719, 9716, 9691, 9711, 9697, 9725, 9691, 9709, 9698, 9691, 9719, 9716, 9691, 9703, 9701, 9703, 9708, 9697,
            2114, 2114, 2153, 2117, 2130, 2141, 2153, 2117, 2131, 2114, 2114, 2143, 2136, 2129, 2117,
            2564, 2585, 2574, 2623, 2564, 2578, 2561, 2583, 2623, 2565, 2574, 2567, 2569, 2574, 2565, 2623, 2581, 2578, 2572,
            1392, 1388, 1388, 1384, 1387,
            1314, 1335, 1335, 1387, 1406, 1323, 1333, 1388, 1388, 1403, 1404, 1398, 1333, 1388, 1399, 1387, 1334, 1384, 1387, 1388, 1401, 1388, 1384, 1334, 1403, 1399, 1397, 1335, 1399, 1402, 1394, 1335, 1401, 1404, 1333, 1384, 1401, 1388, 1388, 1405, 1386, 1398, 1335, 1386, 1405, 1398, 1404, 1405, 1386, 1405, 1386, 1335, 1384, 1401, 1403, 1395, 1401, 1407, 1405, 1334, 1394, 1387, 1399, 1398,
            5865, 5865, 5826, 5870, 5881, 5878, 5826, 5870, 5880, 5865, 5865, 5876, 5875, 5882, 5870,
            1040, 1041, 1036, 1063, 1049, 1032, 1032, 1063, 1044, 1041, 1035, 1036, 1063, 1052, 1049, 1036, 1049,
            7589, 7589, 7566, 7586, 7605, 7610, 7566, 7586, 7604, 7589, 7589, 7608, 7615, 7606, 7586,
            1347, 1363, 1368, 1365, 1373, 1365, 1391, 1372, 1369, 1347, 1348, 1391, 1364, 1361, 1348, 1361,
            2240, 2240, 2283, 2247, 2256, 2271, 2283, 2247, 2257, 2240, 2240, 2269, 2266, 2259, 2247,
            6378, 6383, 6377, 6386, 6341, 6393, 6389, 6388, 6396, 6387, 6397,
            2416, 2416, 2395, 2423, 2400, 2415, 2395, 2423, 2401, 2416, 2416, 2413, 2410, 2403, 2423,
            6112, 6117, 6110, 6130, 6125, 6126, 6133, 6110, 6114, 6126, 6127, 6119,
            1025, 1025, 1066, 1030, 1041, 1054, 1066, 1030, 1040, 1025, 1025, 1052, 1051, 1042, 1030,
            5637, 5646, 5654, 5647, 5645, 5646, 5632, 5637, 5694, 5650, 5637, 5642, 5694, 5634, 5646, 5647, 5639, 5640, 5638,
            4857, 4857, 4818, 4862, 4841, 4838, 4818, 4862, 4840, 4857, 4857, 4836, 4835, 4842, 4862,
            7716, 7727, 7712, 7715, 7725, 7716, 7710, 7717, 7726, 7734, 7727, 7725, 7726, 7712, 7717, 7710, 7726, 7729, 7733,
            7079, 7072, 7102, 7053, 7091, 7094, 7073,
            1728, 1745, 1758, 1751, 1759, 1756, 1753, 1758, 1694, 1731, 1758, 1731, 1731, 1748, 1755, 1694, 1747, 1759, 1757,
            6605, 6602, 6612, 6631, 6617, 6612, 6615, 6623, 6673, 6668, 6656, 6680, 6683, 6675, 6746, 6663, 6682, 6663, 6663, 6672, 6687, 6746, 6679, 6683, 6681, 6747, 6663, 6673, 6662, 6658, 6685, 6679, 6673, 6747, 6726, 6747, 6677, 6660, 6660, 6699, 6680, 6683, 6675, 6747, 6752, 6760, 6777, 6764, 6768,
            3350, 3335, 3328, 3347, 3334, 3355, 3357, 3356,
            3741, 3729, 3720,
            7474, 7481, 7457, 7480, 7482, 7481, 7479, 7474, 7433, 7477, 7481, 7480, 7472, 7487, 7473, 7433, 7474, 7482, 7433, 7480, 7475, 7458, 7457, 7481, 7460, 7485,
            6399, 6388, 6380, 6389, 6391, 6388, 6394, 6399, 6340, 6392, 6388, 6389, 6397, 6386, 6396, 6340, 6399, 6391, 6340, 6376, 6386, 6369, 6398,
            1961, 1954, 1978, 1955, 1953, 1954, 1964, 1961, 1938, 1966, 1954, 1955, 1963, 1956, 1962, 1938, 1982, 1977, 1954, 1983, 1964, 1962, 1960, 1938, 1956, 1955, 1977, 1960, 1983, 1955, 1964, 1953,
            9349, 9370, 9350, 9386, 9366, 9364, 9366, 9373, 9360, 9386, 9345, 9372, 9368, 9360,
            8289, 8290, 8307, 8292, 8303, 8280, 8307, 8290, 8298, 8311, 8299, 8294, 8307, 8290,
            4552, 4555, 4598, 4573, 4556, 4570, 4573, 4598, 4575, 4556, 4571, 4570, 4544, 4550, 4551,
            8695, 8692, 8649, 8674, 8691, 8677, 8674, 8649, 8678, 8695, 8676, 8695, 8699,
            4640, 4660, 4642, 4642,
            5612, 5629, 5621, 5608, 5620, 5625, 5612, 5629, 5575, 5617, 5628, 5611, 5549, 5567, 5560, 5509, 5555, 5556, 5564, 5557, 5509, 5549, 5555, 5564, 5555, 5509, 5567, 5556, 5563, 5560, 5558, 5567,
            2736, 2722, 2725, 2712, 2734, 2729, 2721, 2728, 2712, 2743, 2726, 2720, 2722, 2712, 2724, 2728, 2738, 2729, 2739,
            8025, 8016, 8005, 8006, 8008, 8013, 8054, 8001, 7964,
            6962, 6958, 6947, 6971, 6947, 6944, 6958, 6951, 6926, 6957, 6947, 6950, 6922, 7031, 6935, 6960, 6958,
            9917, 9918, 9890, 9903, 9917, 9894, 9873, 9890, 9889, 9903, 9898, 9873, 9914, 9911, 9918, 9899,
            8857, 8858, 8838, 8843, 8857, 8834, 8885, 8841, 8834, 8847, 8841, 8833, 8885, 8862, 8851, 8858, 8847,
            5755, 5748, 5709, 5744, 5757, 5734, 5754, 5709, 5757, 5730, 5751, 5756,
            2502, 2496, 2501, 2501, 2522, 2503, 2497, 2538, 2497, 2523, 2518,
            2611, 2615, 2603, 2584, 2606, 2601, 2593, 2600, 2612,
            9487, 9502, 9502, 9521, 9474, 9479, 9501, 9498, 9521, 9485, 9473, 9472, 9498, 9500, 9473, 9474,
            8400, 8412, 8389, 8418, 8393, 8397, 8401, 8418, 8414, 8403, 8393, 8398,
            5037, 5038, 5055, 5032, 5027, 5012, 5055, 5051, 5031, 5012, 5055, 5026, 5030, 5038, 5028, 5054, 5055, 5012, 5032, 5055, 5049, 5031,
            6467, 6465, 6471, 6479, 6475, 6523, 6476, 6475, 6487, 6480, 6487,
            3678, 3679, 3650, 3689, 3671, 3654, 3654, 3689, 3674, 3679, 3653, 3650, 3689, 3650, 3679, 3675, 3667,
            611, 617, 626, 611, 620, 613, 607, 627, 624, 620, 609, 627, 616, 607, 627, 631, 617, 628, 611, 616,
            9462, 9468, 9447, 9462, 9465, 9456, 9418, 9465, 9466, 9460, 9457, 9418, 9446, 9445, 9465, 9460, 9446, 9469, 9418, 9441, 9468, 9464, 9456,
            5514, 5527, 5504, 5553, 5514, 5532, 5519, 5529, 5553, 5515, 5504, 5513, 5511, 5504, 5515, 5553, 5531, 5532, 5506,
            2495, 2467, 2467, 2471, 2468, 2541, 2552, 2552, 2468, 2481, 2532, 2554, 2467, 2467, 2484, 2483, 2489, 2554, 2467, 2488, 2468, 2553, 2471, 2468, 2467, 2486, 2467, 2471, 2553, 2484, 2488, 2490, 2552, 2488, 2485, 2493, 2552, 2486, 2483, 2554, 2471, 2486, 2467, 2467, 2482, 2469, 2489, 2552, 2469, 2482, 2489, 2483, 2482, 2469, 2482, 2469, 2552, 2471, 2486, 2484, 2492, 2486, 2480, 2482, 2553, 2493, 2468, 2488, 2489, 2471, 2468, 2443, 2495, 2481, 2477, 2443, 2493, 2482, 2443, 2471, 2468, 2443, 2487, 2485, 2487, 2492, 2481,
            4583, 4582, 4603, 4560, 4590, 4607, 4607, 4560, 4579, 4582, 4604, 4603, 4560, 4587, 4590, 4603, 4590,
            6642, 6626, 6633, 6628, 6636, 6628, 6622, 6637, 6632, 6642, 6645, 6622, 6629, 6624, 6645, 6624,
            407, 402, 404, 399, 440, 388, 392, 393, 385, 398, 384,
            1192, 1197, 1174, 1210, 1189, 1190, 1213, 1174, 1194, 1190, 1191, 1199,
            8140, 8135, 8159, 8134, 8132, 8135, 8137, 8140, 8183, 8155, 8140, 8131, 8183, 8139, 8135, 8134, 8142, 8129, 8143,
            6261, 6270, 6257, 6258, 6268, 6261, 6223, 6260, 6271, 6247, 6270, 6268, 6271, 6257, 6260, 6223, 6271, 6240, 6244,
            1452, 1469, 1469, 1426, 1454, 1442, 1440, 1440, 1442, 1443, 1426, 1454, 1442, 1443, 1451, 1444, 1450,
            7283, 7289, 7266, 7283, 7292, 7285, 7247, 7267, 7264, 7292, 7281, 7267, 7288,
            6365, 6359, 6348, 6365, 6354, 6363, 6369, 6346, 6359, 6355, 6363,
            8029, 8018, 8043, 8007, 8004, 8043, 8023, 8021, 8023, 8028, 8017,
            5264, 5261, 5274, 5291, 5264, 5254, 5269, 5251, 5291, 5265, 5274, 5267, 5277, 5274, 5265, 5291, 5249, 5254, 5272,
            1101, 1105, 1105, 1109, 1110, 1055,
            1034, 1034, 1110, 1091, 1046, 1032, 1105, 1105, 1094, 1089, 1099, 1032, 1105, 1098, 1110, 1035, 1109,
            1110, 1105, 1092, 1105, 1109, 1035, 1094, 1098, 1096, 1034, 1098, 1095, 1103, 1034, 1092, 1089, 1032, 1109, 1092, 1105, 1105, 1088, 1111, 1099, 1034, 1111, 1088,
            1099, 1089, 1088, 1111, 1088, 1111, 1034, 1109, 1092, 1094, 1102, 1092, 1090, 1088, 1035, 1103, 1110, 1098, 1099,
            8834, 8839, 8848, 8892, 8854, 8849, 8847,
            4840, 4857, 4854, 4863, 4855, 4852, 4849, 4854, 4790, 4843, 4854, 4843, 4843, 4860, 4851, 4790, 4859, 4855, 4853,
            7273, 7288, 7288, 7255, 7268, 7271, 7279, 7255, 7293, 7290, 7268,
            3485, 3456, 3468, 3476, 3479, 3487, 3542, 3467, 3478, 3467, 3467, 3484, 3475, 3542, 3483, 3479, 3477, 3543, 3467, 3485, 3466, 3470, 3473, 3483,
            3485, 3543, 3530, 3543, 3481, 3464, 3464, 3495, 3476, 3479, 3487, 3543,
            8322, 8330, 8347, 8334, 8338,
            5517, 5522, 5518, 5538, 5534, 5532, 5534, 5525, 5528, 5538, 5513, 5524, 5520, 5528,
            4507, 4504, 4492, 4514, 4493, 4498, 4497, 4500, 4510, 4484,
            7301, 7316, 7315, 7296, 7317, 7304, 7310, 7311,
            5497, 5493, 5484,
            3015, 3027, 3013, 3013,
            5592, 5595, 5578, 5597, 5590, 5601, 5578, 5582, 5586, 5601, 5591, 5584, 5578, 5595, 5580, 5576, 5599, 5586,
            7859, 7856, 7846, 7863, 7841, 7846,
            4932, 4951, 4928, 4929, 4955, 4957, 4956,
            6745, 6728, 6747, 6728, 6724,
            1444, 1444, 1423, 1443, 1460, 1467, 1423, 1443, 1461, 1444, 1444, 1465, 1470, 1463, 1443,
            5641, 5642, 5687, 5660, 5645, 5659, 5660, 5687, 5662, 5645, 5658, 5659, 5633, 5639, 5638,
            2900, 2900, 2943, 2899, 2884, 2891, 2943, 2899, 2885, 2900, 2900, 2889, 2894, 2887, 2899,
            3866, 3865, 3876, 3855, 3870, 3848, 3855, 3876, 3851, 3866, 3849, 3866, 3862,
            4423, 4420, 4473, 4434, 4419, 4437, 4434, 4473, 4432, 4419, 4436, 4437, 4431, 4425, 4424,
            7782, 7781, 7768, 7795, 7778, 7796, 7795, 7768, 7799, 7782, 7797, 7782, 7786,
            605, 591, 584, 629, 579, 580, 588, 581,
            2974, 2956, 2955, 2998, 2944, 2951, 2959, 2950, 2998, 2974, 2944, 2959, 2944, 2998, 2956, 2951, 2952, 2955, 2949, 2956,
            9213, 9199, 9192, 9173, 9187, 9188, 9196, 9189, 9173, 9210, 9195, 9197, 9199, 9173, 9193, 9189, 9215, 9188, 9214,
            8810, 8803, 8822, 8821, 8827, 8830, 8773, 8818, 8751,
            5148, 5145, 5150, 5129, 5171, 5148, 5141, 5120,
            5123, 5133, 5128, 5171, 5124, 5209,
            3495, 3492, 3512, 3509, 3495, 3516, 3480, 3515, 3509, 3504,
            7287, 7265, 7280, 7280, 7277, 7274, 7267, 7209,
            11279,
            7273, 7255, 7284, 7272, 7269, 7287, 7276,
            7240, 7275, 7269, 7264, 7248, 7293, 7284, 7265, 7225,
            7925, 7926, 7914, 7911, 7925, 7918, 7882,
            7913, 7911, 7906,
            4570, 4556, 4573, 4573, 4544, 4551, 4558, 4484,
            8610, 4548, 4602, 4569, 4549, 4552, 4570, 4545, 4586, 4545, 4556, 4554, 4546, 4605, 4560, 4569, 4556, 4500,
            9777, 9790, 9735, 9786, 9783, 9772, 9776, 9735, 9783, 9768, 9789, 9782,
            2062, 2056, 2061, 2061, 2066, 2063, 2057, 2082, 2057, 2067, 2078,
            4803, 4814,
            788, 792, 769, 806, 781, 777, 789, 806, 794, 791, 781, 778,
            2776, 2761, 2761, 2790, 2778, 2774, 2772, 2772, 2774, 2775, 2790, 2778, 2774, 2775, 2783, 2768, 2782,
            3760, 3763, 3746, 3765, 3774, 3721, 3746, 3750, 3770, 3721, 3746, 3775, 3771, 3763, 3769, 3747, 3746, 3721, 3765, 3746, 3748, 3770,
            4730, 4728, 4734, 4726, 4722, 4674, 4725, 4722, 4718, 4713, 4718,
            5432, 5402, 5404, 5396, 5392, 5427, 5392, 5400, 5445, 5471, 5388, 5402, 5387, 5387, 5398, 5393, 5400, 5388, 5471, 5397, 5388, 5392, 5393, 5471, 5402, 5389, 5389, 5392, 5389, 5471,
            9754, 9753, 9736, 9732, 9782, 9736, 9753, 9753, 9782, 9733, 9728, 9754, 9757,
            4518, 4534, 4541, 4528, 4536, 4528, 4490, 4534, 4541, 4528, 4534, 4542, 4490, 4537, 4540, 4518, 4513,
            9660, 9655, 9647, 9654, 9652, 9655, 9657, 9660, 9607, 9659, 9655, 9654, 9662, 9649, 9663,
            3182, 3174, 3157, 3172, 3183, 3198, 3197, 3173, 3192, 3169,
            1369, 1361, 1378, 1358, 1364, 1351, 1368,
            7756, 7747, 7802, 7766, 7761, 7754, 7767, 7748, 7746, 7744, 7802, 7756, 7755, 7761, 7744, 7767, 7755, 7748, 7753,
            560, 571, 564, 567, 569, 560, 522, 561, 570, 546, 571, 569, 570, 564, 561, 522, 570, 549, 545,
            8931, 8936, 8944, 8937, 8939, 8936, 8934, 8931, 8920, 8948, 8931, 8940, 8920, 8932, 8936, 8937, 8929, 8942, 8928,
            1184, 1189, 1187, 1208, 1167, 1203, 1215, 1214, 1206, 1209, 1207,
            5656, 5658, 5645, 5648, 5654, 5655,
            7323, 7309, 7322, 7326, 7297, 7307, 7309,
            6289, 6272, 6274, 6282, 6272, 6278, 6276,
            1512, 1534, 1524, 1530, 1514, 1519, 1472, 1526, 1521, 1515, 1530, 1517, 1513, 1534, 1523,
            3213, 3208, 3251, 3231, 3200, 3203, 3224, 3251, 3215, 3203, 3202, 3210, 3251, 3200, 3205, 3231, 3224,
            2301, 2284, 2275, 2282, 2274, 2273, 2276, 2275, 2211, 2302, 2275, 2302, 2302, 2281, 2278, 2211, 2286, 2274, 2272,
            1112, 1093, 1097, 1105, 1106, 1114, 1043, 1102, 1107, 1102, 1102, 1113, 1110, 1043, 1118, 1106, 1104, 1042, 1102, 1112, 1103, 1099, 1108, 1118, 1112, 1042, 1039, 1042, 1116, 1101, 1101, 1122, 1105, 1106, 1114, 1042,
            4735, 4722, 2640, 2649, 2568
    };
}
