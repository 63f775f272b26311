/*
 * Holds one ad's data (text, media items, download, platform, web landing details, switches and
 * free-form extras) and converts it to and from JSON. Callers fill it through setters or through
 * parseJson, which reads only a name, a summary and three download fields. toJson then reads every
 * getter into one JSONObject and adds nested objects only for parts that are non-null. Static
 * helpers such as pickFlag, isExtraOn and isRawFlagOne read flags from the extra info or the raw
 * JSON and fall back to defaults on null. Every JSON key and log text comes from decodeString,
 * which reads slices of the static encodedChars table. Identity, through equals and hashCode,
 * rests on name and appId alone.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.WebViewCacheManager;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo {

    /**
     * Written as a nested object at the end of toJson, and only when it has been set.
     */
    private AdTemplate template;

    private String html;
    private int type;
    private int state;
    public String url;
    private int level;
    private boolean enabled;
    private boolean clickable;
    private boolean hidden;
    private boolean muted;
    private long timestamp;
    private String logoUrl;
    private String title;
    private String summary;
    /**
     * Starts empty and only grows through addFilterWord. toJson passes each entry through
     * wordToJson and drops any that come back null.
     */
    private List<FilterWord> filterWords = new ArrayList<>();
    private AdItem primaryItem;
    private AdItem secondaryItem;
    private String iconUrl;
    /**
     * These non-zero defaults (rank 1, threshold -200, count 1) are what toJson writes when the
     * matching setters are never called.
     */
    private int rank = 1;
    private int mode = 0;
    private int pageType = 0;
    private String note = "";
    private int threshold = -200;
    private int offset = 0;
    /**
     * Starts as an empty AdCover, so toJson writes the cover object even when setCover is never
     * called. Only setCover(null) makes the key disappear.
     */
    private AdCover cover = new AdCover();
    private WebInfo webInfo;
    private String ext;
    /**
     * Stays null until setExtraData is called, and while it is null toJson leaves its key out
     * entirely.
     */
    private Map<String, Object> extraData;
    /**
     * Nothing in this class reassigns this list; addItem only appends to it. That is why
     * hasValidItems can call isEmpty on it without a null check.
     */
    private List<AdItem> items = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    /**
     * The default is a one-character string taken from the shared table. Because name feeds equals
     * and hashCode, two instances that never call setName compare equal on name.
     */
    private String name = decodeString(0, 1, 4739);
    private String appName;
    private String description;
    private String packageName;
    private String source;
    private String appId;
    private int interactionType;
    private int count = 1;
    private int priority = 0;
    private int order;
    private int sortIndex;
    private int ratio = 0;
    private AdDownloadInfo downloadInfo;
    private AdPlatform platform;
    private AdExtraInfo extraInfo;
    private AdSlot adSlot;
    private JSONObject rawJson;
    /**
     * When this is null, every getSwitchValue* method returns its own fixed default instead of
     * throwing, and toJson writes those defaults.
     */
    private AdSwitches switches;
    private AdVideo video;
    private int imageMode;
    private int adjustMode;

    public AdVideo getVideo() {
        return video;
    }

    public void setVideo(AdVideo video) {
        this.video = video;
    }

    /**
     * 15 is a portrait video.
     */
    public int getImageMode() {
        return imageMode;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    /**
     * With a video 720 wide and 1280 high and imageMode 15, this returns "720x1280 mode 15". It
     * returns null when no video is set, whatever imageMode holds.
     */
    public String getDisplayInfo() {
        return video == null ? null : video.getWidth() + "x" + video.getHeight() + " mode " + imageMode;
    }

    /**
     * Builds a fresh JSONObject on every call by reading getters rather than fields, so an
     * override of a getter changes the output. Nested parts (items, cover, slot, download info,
     * platform, filter words, extras, web info, template) are built as child objects or arrays.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A single try covers every put, so the first exception stops serialization. The object is
        // then returned holding only the keys written before that point.
        try {
            json.put(decodeString(165, 181, 277), getState());
            // org.json removes a key when the value put is null, so unset strings such as the logo
            // URL are left out rather than written as null.
            json.put(decodeString(181, 191, 6866), getLogoUrl());
            json.put(decodeString(191, 199, 4324), getIconUrl());
            json.put(decodeString(199, 204, 10427), getName());
            json.put(decodeString(204, 210, 1496), getSummary());
            json.put(decodeString(210, 222, 6550), getUrl());
            json.put(decodeString(222, 232, 10437), isClickable());
            json.put(decodeString(232, 247, 10425), getPageType());
            json.put(decodeString(247, 265, 1558), getThreshold());
            json.put(decodeString(265, 276, 4572), isEnabled());
            json.put(decodeString(276, 289, 2082), getType());
            json.put(decodeString(289, 303, 7918), getTitle());
            json.put(decodeString(303, 317, 1770), getOffset());
            json.put(decodeString(317, 328, 3102), getMode());
            json.put(decodeString(328, 338, 6193), getRank());
            json.put(decodeString(338, 349, 5712), getOrder());
            AdItem primaryItem = getPrimaryItem();
            // A primary item is written only when its URL is non-empty. An item that has width and
            // height but no URL is left out completely.
            if (primaryItem != null && !TextUtils.isEmpty(primaryItem.getUrl())) {
                JSONObject obj = new JSONObject();
                obj.put(decodeString(349, 352, 8102), primaryItem.getUrl());
                obj.put(decodeString(352, 358, 4568), primaryItem.getWidth());
                obj.put(decodeString(358, 363, 3262), primaryItem.getHeight());
                json.put(decodeString(363, 367, 3155), obj);
            }
            AdItem secondaryItem = getSecondaryItem();
            // The same rule as the primary item: the secondary item is skipped unless its URL is
            // non-empty.
            if (secondaryItem != null && !TextUtils.isEmpty(secondaryItem.getUrl())) {
                JSONObject obj = new JSONObject();
                obj.put(decodeString(367, 370, 4936), secondaryItem.getUrl());
                obj.put(decodeString(370, 376, 11460), secondaryItem.getWidth());
                obj.put(decodeString(376, 381, 2510), secondaryItem.getHeight());
                json.put(decodeString(381, 392, 2601), obj);
            }
            JSONObject raw = getRawJson();
            if (raw != null) {
                // The raw JSON object is nested as it is, under its own key, whenever it has been
                // set.
                json.put(decodeString(392, 406, 6685), raw);
            }
            AdCover cover = getCover();
            if (cover != null) {
                // The six cover timing values are copied into one child object, in a fixed order.
                JSONObject data = new JSONObject();
                data.put(decodeString(406, 430, 2644), cover.showStartTime);
                data.put(decodeString(430, 458, 1121), cover.showEndTime);
                data.put(decodeString(458, 482, 3827), cover.intervalStartTime);
                data.put(decodeString(482, 510, 1293), cover.intervalEndTime);
                data.put(decodeString(510, 527, 2490), cover.closeDelayTime);
                data.put(decodeString(527, 543, 10682), cover.skipDelayTime);
                json.put(decodeString(543, 553, 7383), data);
            }
            AdSlot adSlot = getAdSlot();
            if (adSlot != null) {
                // Slot serialization is left to AdSlot itself. Its result is nested under its own
                // key.
                JSONObject oSlot = adSlot.toJsonObj();
                json.put(decodeString(553, 559, 6611), oSlot);
            }

            List<AdItem> adItems = getItems();
            if (adItems != null) {
                // Each item becomes a child object holding url, width and height, in list order.
                // An empty list still writes the key, with an empty array.
                JSONArray array = new JSONArray();
                for (AdItem item : adItems) {
                    JSONObject data = new JSONObject();
                    data.put(decodeString(559, 562, 1304), item.getUrl());
                    data.put(decodeString(562, 568, 4552), item.getWidth());
                    data.put(decodeString(568, 573, 10521), item.getHeight());
                    array.put(data);
                }
                json.put(decodeString(573, 578, 5652), array);
            }
            List<String> tags = getTags();
            if (tags != null) {
                // Tags and URLs are copied as plain strings in list order. An empty list gives an
                // empty array, not a missing key.
                JSONArray array = new JSONArray();
                for (String tag : tags) {
                    array.put(tag);
                }
                json.put(decodeString(578, 586, 6930), array);
            }
            List<String> urlList = getUrls();
            if (urlList != null) {
                JSONArray array = new JSONArray();
                for (String url : urlList) {
                    array.put(url);
                }
                json.put(decodeString(586, 595, 10485), array);
            }
            json.put(decodeString(595, 604, 7662), getAppName());
            json.put(decodeString(604, 609, 1931), getPackageName());
            json.put(decodeString(609, 620, 11939), getDescription());
            json.put(decodeString(620, 623, 517), getAppId());
            json.put(decodeString(623, 633, 4019), getInteractionType());
            json.put(decodeString(633, 644, 2367), isEnabled());
            json.put(decodeString(644, 658, 11787), getLevel());
            json.put(decodeString(658, 669, 11522), getSource());
            json.put(decodeString(669, 676, 1399), getCount());
            json.put(decodeString(676, 692, 11405), getPriority());
            json.put(decodeString(692, 711, 580), getRatio());
            AdDownloadInfo downloadInfo = getDownloadInfo();
            if (downloadInfo != null) {
                JSONObject data = new JSONObject();
                data.put(decodeString(711, 719, 10810), downloadInfo.getAppName());
                data.put(decodeString(719, 731, 11409), downloadInfo.getPackageName());
                data.put(decodeString(731, 743, 298), downloadInfo.getDownloadUrl());
                data.put(decodeString(743, 748, 11670), downloadInfo.getCommentCount());
                data.put(decodeString(748, 759, 2046), downloadInfo.getAppSize());
                data.put(decodeString(759, 772, 11853), downloadInfo.getScore());
                data.put(decodeString(772, 780, 3190), downloadInfo.getIconUrl());
                json.put(decodeString(780, 783, 7854), data);
            }
            AdPlatform platform = getPlatform();
            if (platform != null) {
                JSONObject data = new JSONObject();
                data.put(decodeString(783, 795, 906), platform.getName());
                data.put(decodeString(795, 807, 2450), platform.getVersion());
                data.put(decodeString(807, 820, 7822), platform.getChannel());
                json.put(decodeString(820, 829, 2974), data);
            }
            List<FilterWord> filterWords = getFilterWords();
            // Invalid or null filter words are dropped by wordToJson. The key is still written
            // even when every word was dropped and the array is empty.
            if (filterWords != null) {
                JSONArray array = new JSONArray();
                for (FilterWord fw : filterWords) {
                    JSONObject obj = wordToJson(fw);
                    if (obj != null) {
                        array.put(obj);
                    }
                }
                json.put(decodeString(829, 841, 6235), array);
            }
            json.put(decodeString(841, 851, 12123), getSortIndex());
            json.put(decodeString(851, 866, 12041), getTimestamp());
            AdExtraInfo extraInfo = getExtraInfo();
            if (extraInfo != null) {
                json.put(decodeString(866, 871, 7909), extraInfo.toJson());
            }

            // This switch object is always written. With no switches set, the values are C 0, D 0,
            // B -1, E 0, A 1, F 1, G 1 and H 1.
            JSONObject switchJson = new JSONObject();
            switchJson.put(decodeString(871, 880, 11902), getSwitchValueC());
            switchJson.put(decodeString(880, 893, 10381), getSwitchValueD());
            switchJson.put(decodeString(893, 906, 6729), getSwitchValueB());
            switchJson.put(decodeString(906, 918, 1647), getSwitchValueE());
            switchJson.put(decodeString(918, 937, 3048), getSwitchValueA());
            switchJson.put(decodeString(937, 945, 5951), getSwitchValueF());
            switchJson.put(decodeString(945, 957, 3974), getSwitchValueG());
            switchJson.put(decodeString(957, 966, 11592), getSwitchValueH());
            json.put(decodeString(966, 979, 5669), switchJson);

            if (getExtraData() != null) {
                // Each extra entry is passed to JSONObject.put unchanged. A value org.json cannot
                // handle throws into the outer catch and ends serialization there.
                JSONObject exJson = new JSONObject();
                final Set<Map.Entry<String, Object>> entries = getExtraData().entrySet();
                if (entries != null && !entries.isEmpty()) {
                    Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> next = iterator.next();
                        exJson.put(next.getKey(), next.getValue());
                    }
                }
                json.put(decodeString(979, 988, 493), exJson);
            }
            WebInfo webInfo = getWebInfo();
            if (webInfo != null) {
                // Seven web fields are nested. Any that are null are omitted by put.
                JSONObject webJson = new JSONObject();
                webJson.put(decodeString(988, 990, 11277), webInfo.getLandingUrl());
                webJson.put(decodeString(990, 993, 1088), webInfo.getWebTitle());
                webJson.put(decodeString(993, 996, 4665), webInfo.getWebDesc());
                webJson.put(decodeString(996, 1000, 5057), webInfo.getWebIcon());
                webJson.put(decodeString(1000, 1009, 246), webInfo.getWebAuthor());
                webJson.put(decodeString(1009, 1016, 883), webInfo.getWebVersion());
                webJson.put(decodeString(1016, 1032, 7321), webInfo.getWebSize());
                json.put(decodeString(1032, 1040, 3211), webJson);
            }
            json.put(decodeString(1040, 1050, 2523), getExt());
            AdTemplate template = getTemplate();
            // Template id, URL, md5, data, version and diff data go into one nested object, which
            // is the last key written.
            if (template != null) {
                JSONObject obj = new JSONObject();
                obj.put(decodeString(1050, 1064, 7551), template.getId());
                obj.put(decodeString(1064, 1075, 2104), template.getUrl());
                obj.put(decodeString(1075, 1086, 12267), template.getMd5());
                obj.put(decodeString(1086, 1104, 11848), template.getData());
                obj.put(decodeString(1104, 1116, 3953), template.getVersion());
                obj.put(decodeString(1116, 1124, 3707), template.getDiffData());
                json.put(decodeString(1124, 1134, 3875), obj);
            }
        } catch (Exception e) {
            //ignore
        }
        return json;
    }

    /**
     * Unlike the other switch getters, this one defaults to -1 when no switches are set.
     */
    public int getSwitchValueB() {
        return switches == null ? -1 : switches.getSwitchValueB();
    }

    /**
     * Recursively turns one filter word and its option tree into JSON. It returns null for a null
     * word, for an invalid word, or for any Throwable thrown while building, and callers treat
     * null as "skip this entry".
     */
    private JSONObject wordToJson(FilterWord fw) {
        if (fw == null) {
            return null;
        }
        try {
            if (fw.isValid()) {
                JSONObject obj = new JSONObject();
                // Written for every valid word: id, name and selected state. The options array is
                // added only when it ends up non-empty.
                obj.put(decodeString(93, 95, 17), fw.getId());
                obj.put(decodeString(95, 99, 9817), fw.getName());
                obj.put(decodeString(99, 110, 7269), fw.getIsSelected());
                if (fw.hasSecondOptions()) {
                    JSONArray secondArr = new JSONArray();
                    for (FilterWord fw1 : fw.getOptions()) {
                        // As at the top level, a null result for a child is skipped, so options
                        // that are all invalid leave the array empty and the key is not written.
                        JSONObject second = wordToJson(fw1);
                        if (second != null) {
                            secondArr.put(second);
                        }
                    }
                    if (secondArr.length() > 0) {
                        obj.put(decodeString(110, 117, 1916), secondArr);
                    }
                }
                return obj;
            }
        } catch (Throwable t) {
            //ignore
        }
        return null;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public boolean isPageTypeOne() {
        return getPageType() == 1;
    }

    /**
     * With no switches set, getSwitchValueA defaults to 1, so this returns true.
     */
    public boolean isSwitchOn() {
        return getSwitchValueA() == 1;
    }

    /**
     * Fills only the name, the summary and a new download info from the given object. A null
     * argument leaves the instance unchanged, state included.
     */
    public void parseJson(JSONObject data) {
        if (data == null) {
            return;
        }
        // The state is set to 4 before any key is read, so even an object with none of the
        // expected keys marks the instance this way.
        setState(4);
        // optString returns an empty string for a missing key, so name and summary become ""
        // rather than null. An empty name then takes part in equals and hashCode.
        setName(data.optString(decodeString(1134, 1136, 9406)));
        setSummary(data.optString(decodeString(1136, 1142, 1109)));

        // Any earlier download info is replaced by a new object. Only its package name, app name
        // and download URL are filled.
        AdDownloadInfo downloadInfo = new AdDownloadInfo();
        downloadInfo.setPackageName(data.optString(decodeString(1142, 1150, 5401)));
        downloadInfo.setAppName(data.optString(decodeString(1150, 1154, 5312)));
        downloadInfo.setDownloadUrl(data.optString(decodeString(1154, 1166, 3641)));
        setDownloadInfo(downloadInfo);
    }

    public void setTemplate(AdTemplate template) {
        this.template = template;
    }

    // 返回扩展标签值是否为1
    public static boolean isExtraOn(AdInfo ad) {
        // A null ad or a missing extra info gives false.
        boolean isOn = false;
        if (ad != null && ad.extraInfo != null) {
            isOn = ad.extraInfo.getFlag() == 1;
        }
        return isOn;
    }

    public int getRank() {
        return rank;
    }

    public int getSwitchValueF() {
        return switches == null ? 1 : switches.getSwitchValueF();
    }

    /**
     * 从拓展字段flag字段中获取指定的值，为1表示开启，否则返回默认值
     */
    public static boolean pickFlag(AdInfo ad, boolean defValue, boolean trueValue) {
        // Example: a flag of 1 returns trueValue. A flag of 0, a null ad or a missing extra info
        // all return defValue, so pickFlag(ad, false, true) on a flag of 0 gives false. A debug
        // line is logged on both paths.
        boolean isOn = false;
        if (ad != null && ad.extraInfo != null) {
            isOn = ad.extraInfo.getFlag() == 1;
            if (isOn) {
                Logger.debug(decodeString(1, 13, 3869), decodeString(13, 40, 5425));
                return trueValue;
            }
        }
        Logger.debug(decodeString(40, 52, 2745), decodeString(52, 93, 3138));
        return defValue;
    }

    /**
     * The items are usable only if the list is non-empty, they meet a minimum count for one
     * interaction type, and every item reports itself valid. The first invalid item ends the check
     * with false.
     */
    public boolean hasValidItems() {
        if (items.isEmpty()) {
            return false;
        }
        // When the interaction type is 4, at least three items are required. For example, two
        // valid items give false and three valid items give true.
        if (interactionType == 4 && items.size() < 3) {
            return false;
        }
        for (AdItem item : items) {
            if (!item.isValid()) {
                return false;
            }
        }
        return true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Performs the same test as isAdTypeOne, but on this instance and so without a null check.
     */
    public boolean isEnabledType1() {
        return isEnabled() && getType() == 1;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, with null mapped to 0. For example, name "a"
        // and a null appId give 97 * 31 + 0 = 3007.
        return (name == null ? 0 : name.hashCode()) * 31 + (appId == null ? 0 : appId.hashCode());
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AdInfo ad2 = (AdInfo) obj;
        return TextUtils.equals(name, ad2.name) && TextUtils.equals(appId, ad2.appId);
    }

    public WebInfo getWebInfo() {
        return webInfo;
    }

    public int getSwitchValueE() {
        return switches == null ? 0 : switches.getSwitchValueE();
    }

    public List<AdItem> getItems() {
        return items;
    }

    public int getPriority() {
        return priority;
    }

    public void setCover(AdCover cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setPlatform(AdPlatform platform) {
        this.platform = platform;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * Reads an integer flag from the raw JSON. A null ad or a null raw JSON throws inside the try,
     * is logged, and leaves flag at -1, so the result is false. A missing key makes optInt return
     * 0, which also gives false.
     */
    public static boolean isRawFlagOne(AdInfo ad) {
        int flag = -1;
        try {
            JSONObject raw = ad.getRawJson();
            flag = raw.optInt(decodeString(117, 128, 3722));
        } catch (Exception e) {
            Log.e(decodeString(128, 140, 653), decodeString(140, 165, 6035) + e);
        }
        return flag == 1;
    }

    /**
     * Requires a non-null, enabled ad with type 0. isAdTypeOne below applies the same test with
     * type 1.
     */
    public static boolean isAdTypeZero(AdInfo ad) {
        return ad != null && ad.isEnabled() && ad.getType() == 0;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public int getCount() {
        return count;
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public void setDownloadInfo(AdDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getSource() {
        return source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public AdPlatform getPlatform() {
        return platform;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * True only when extra info exists and its extra flag equals 1. hasNoExtraFlag below checks a
     * different value, the disable flag.
     */
    public boolean hasExtraFlag() {
        return extraInfo != null && extraInfo.getExtraFlag() == 1;
    }

    public AdItem getPrimaryItem() {
        return primaryItem;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    /**
     * The field is assigned before the two calls, so the web view pool refresh and the cache
     * update see the new web info when they read from this ad.
     */
    public void setWebInfo(WebInfo webInfo) {
        this.webInfo = webInfo;
        com.bytedance.sdk.openadsdk.core.widget.webview.WebViewPool.getInstance().refresh();
        WebViewCacheManager.update(this);
    }

    public void setSortIndex(int index) {
        this.sortIndex = index;
    }

    public String getUrl() {
        return url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getSwitchValueG() {
        return switches == null ? 1 : switches.getSwitchValueG();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSwitchValueA() {
        // With no switches set this defaults to 1, which makes isSwitchOn true.
        return switches == null ? 1 : switches.getSwitchValueA();
    }


    public static boolean isAdTypeOne(AdInfo ad) {
        return ad != null && ad.isEnabled() && ad.getType() == 1;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSecondaryItem(AdItem secondaryItem) {
        this.secondaryItem = secondaryItem;
    }

    public String getSummary() {
        return summary;
    }

    public int getSwitchValueH() {
        return switches == null ? 1 : switches.getSwitchValueH();
    }

    /**
     * Checks only that the ad is non-null and enabled; type plays no part.
     */
    public static boolean isValidAd(AdInfo ad) {
        return ad != null && ad.isEnabled();
    }

    public String getAppId() {
        return appId;
    }

    public void setExtraInfo(AdExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public AdSwitches getSwitches() {
        return switches;
    }


    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMode() {
        return mode;
    }


    public AdExtraInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * True when extra info is absent, and also whenever its disable flag is anything other than 1.
     */
    public boolean hasNoExtraFlag() {
        return extraInfo == null || extraInfo.getDisableFlag() != 1;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Appends without any null or duplicate check. toJson later drops null and invalid words
     * through wordToJson.
     */
    public void addFilterWord(FilterWord fw) {
        filterWords.add(fw);
    }

    public void addItem(AdItem item) {
        items.add(item);
    }

    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getHtml() {
        return html;
    }

    public AdDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public int getSwitchValueD() {
        return switches == null ? 0 : switches.getSwitchValueD();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSwitchValueC() {
        return switches == null ? 0 : switches.getSwitchValueC();
    }

    public List<String> getTags() {
        return tags;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNote() {
        return note;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPrimaryItem(AdItem primaryItem) {
        this.primaryItem = primaryItem;
    }

    public AdTemplate getTemplate() {
        return template;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getAppName() {
        return appName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public AdCover getCover() {
        return cover;
    }

    public String getExt() {
        return ext;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSwitches(AdSwitches switches) {
        this.switches = switches;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public AdItem getSecondaryItem() {
        return secondaryItem;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Holds landing-page and page metadata for an ad. toJson serializes seven of its fields.
     */
    public static class WebInfo {
        private String landingUrl;
        private String configUrl;
        private String eid;
        private String adaptInfo;

        /**
         * The landing page is the page whose configuration is cached.
         */
        public String getPageUrl() {
            return landingUrl;
        }

        /**
         * Returns the web title, the same value as getWebTitle.
         */
        public String getName() {
            return webTitle;
        }

        public String getConfigUrl() {
            return configUrl;
        }

        public String getEid() {
            return eid;
        }

        public String getAdaptInfo() {
            return adaptInfo;
        }

        private String webTitle;
        private String webDesc;
        private String webIcon;
        private String webAuthor;
        private String webVersion;

        private String webSize;

        public String getWebIcon() {
            return webIcon;
        }

        public String getWebVersion() {
            return webVersion;
        }

        public void setWebAuthor(String webAuthor) {
            this.webAuthor = webAuthor;
        }

        public void setWebVersion(String webVersion) {
            this.webVersion = webVersion;
        }

        public void setLandingUrl(String landingUrl) {
            this.landingUrl = landingUrl;
        }

        public String getWebSize() {
            return webSize;
        }

        public String getWebAuthor() {
            return webAuthor;
        }

        public void setWebTitle(String webTitle) {
            this.webTitle = webTitle;
        }

        public String getWebDesc() {
            return webDesc;
        }

        public String getLandingUrl() {
            return landingUrl;
        }

        public void setWebDesc(String webDesc) {
            this.webDesc = webDesc;
        }

        public String getWebTitle() {
            return webTitle;
        }

        public void setWebSize(String webSize) {
            this.webSize = webSize;
        }

        public void setWebIcon(String webIcon) {
            this.webIcon = webIcon;
        }
    }

    /**
     * Shared character table read by decodeString. As a static field it is filled during class
     * initialization, before any constructor runs, so the instance initializer of name can already
     * read from it.
     */
    private static short[] encodedChars = new short[]{4787, 3920, 3964, 3945, 3960, 3951, 3956, 3964, 3953, 3920, 3960, 3945, 3964, 5458, 5456, 5471, 5393, 5442, 5465, 5470, 5446, 5393, 5460, 5471, 5461, 5393, 5458, 5456, 5443, 5461, 5393, 5463, 5470, 5469, 5469, 5470, 5446, 5393, 5467, 5442, 2804, 2776, 2765, 2780, 2763, 2768, 2776, 2773, 2804, 2780, 2765, 2776, 3105, 3107, 3116, 3170, 3121, 3114, 3117, 3125, 3170, 3111, 3116, 3110, 3170, 3105, 3107, 3120, 3110, 3170, 3108, 3117, 3118, 3118, 3117, 3125, 3170, 3112, 3121, 3170, 3093, 3111, 3104, 3092, 3115, 3111, 3125, 3073, 3118, 3115, 3111, 3116, 3126, 120, 117, 9783, 9784, 9780, 9788, 7180, 7190, 7226, 7190, 7168, 7177, 7168, 7174, 7185, 7168, 7169, 1811, 1804, 1800, 1813, 1811, 1810, 1807, 3834, 3819, 3832, 3823, 3812, 3838, 3797, 3838, 3827, 3834, 3823, 704, 748, 761, 744, 767, 740, 748, 737, 704, 744, 761, 748, 6138, 6112, 6111, 6118, 6097, 6130, 6141, 6111, 6130, 6141, 6135, 6138, 6141, 6132, 6083, 6130, 6132, 6134, 6067, 6134, 6113, 6113, 6140, 6113, 6067, 380, 379, 353, 368, 359, 372, 374, 353, 380, 378, 379, 330, 353, 364, 357, 368, 6822, 6835, 6816, 6837, 6839, 6822, 6797, 6823, 6816, 6846, 4227, 4225, 4231, 4239, 4235, 4283, 4237, 4224, 10458, 10463, 10468, 10450, 10463, 1451, 1463, 1453, 1450, 1467, 1469, 6630, 6647, 6645, 6653, 6647, 6641, 6643, 6601, 6648, 6647, 6651, 6643, 10422, 10406, 10423, 10400, 10400, 10411, 10422, 10413, 10410, 10417, 10461, 10448, 10442, 10453, 10448, 10450, 10460, 10470, 10458, 10454, 10455, 10445, 10443, 10454, 10453, 1638, 1658, 1655, 1647, 1609, 1652, 1655, 1636, 1609, 1637, 1662, 1657, 1633, 1609, 1634, 1663, 1659, 1651, 4533, 4527, 4483, 4524, 4528, 4541, 4517, 4541, 4542, 4528, 4537, 2130, 2126, 2115, 2139, 2115, 2112, 2126, 2119, 2173, 2134, 2139, 2130, 2119, 7838, 7810, 7823, 7831, 7823, 7820, 7810, 7819, 7857, 7837, 7834, 7831, 7810, 7819, 1690, 1670, 1675, 1683, 1717, 1672, 1675, 1688, 1717, 1689, 1694, 1683, 1670, 1679, 3191, 3192, 3137, 3196, 3186, 3185, 3197, 3189, 3137, 3186, 3182, 6226, 6224, 6226, 6233, 6228, 6254, 6210, 6238, 6211, 6213, 5689, 5686, 5647, 5667, 5664, 5647, 5683, 5681, 5683, 5688, 5685, 8147, 8148, 8138, 4528, 4541, 4529, 4543, 4528, 4524, 3273, 3287, 3290, 3274, 3286, 3130, 3120, 3132, 3133, 4925, 4922, 4900, 11436, 11425, 11437, 11427, 11436, 11440, 2489, 2471, 2474, 2490, 2470, 2634, 2630, 2655, 2636, 2651, 2678, 2624, 2628, 2632, 2638, 2636, 6766, 6776, 6766, 6766, 6772, 6770, 6771, 6722, 6765, 6780, 6767, 6780, 6768, 6766, 2615, 2616, 2621, 2615, 2623, 2571, 2593, 2596, 2596, 2609, 2598, 2571, 2615, 2619, 2618, 2592, 2609, 2618, 2592, 2571, 2613, 2598, 2609, 2613, 1026, 1037, 1032, 1026, 1034, 1086, 1044, 1041, 1041, 1028, 1043, 1086, 1039, 1038, 1039, 1086, 1026, 1038, 1039, 1045, 1028, 1039, 1045, 1086, 1024, 1043, 1028, 1024, 3728, 3743, 3738, 3728, 3736, 3756, 3743, 3740, 3716, 3734, 3713, 3756, 3728, 3740, 3741, 3719, 3734, 3741, 3719, 3756, 3730, 3713, 3734, 3730, 1390, 1377, 1380, 1390, 1382, 1362, 1377, 1378, 1402, 1384, 1407, 1362, 1379, 1378, 1379, 1362, 1390, 1378, 1379, 1401, 1384, 1379, 1401, 1362, 1388, 1407, 1384, 1388, 2521, 2518, 2515, 2521, 2513, 2533, 2520, 2511, 2510, 2510, 2517, 2516, 2533, 2523, 2504, 2527, 2523, 10713, 10710, 10707, 10713, 10705, 10725, 10700, 10707, 10718, 10719, 10709, 10725, 10715, 10696, 10719, 10715, 7348, 7355, 7358, 7348, 7356, 7304, 7350, 7333, 7346, 7350, 6578, 6583, 6560, 6591, 6588, 6567, 1389, 1386, 1396, 4512, 4525, 4513, 4527, 4512, 4540, 10606, 10608, 10621, 10605, 10609, 5757, 5753, 5749, 5747, 5745, 7009, 7034, 7037, 7013, 6989, 7015, 7008, 7038, 10390, 10393, 10396, 10390, 10398, 10410, 10368, 10375, 10393, 7582, 7558, 7553, 7552, 7563, 7601, 7552, 7579, 7555, 2047, 2018, 2047, 2023, 2030, 11975, 11974, 11984, 11968, 11985, 11978, 11987, 11991, 11978, 11980, 11981, 608, 637, 625, 4058, 4062, 4050, 4052, 4054, 4076, 4062, 4060, 4055, 4054, 2390, 2380, 2400, 2383, 2387, 2398, 2374, 2398, 2397, 2387, 2394, 11874, 11877, 11903, 11886, 11897, 11880, 11886, 11899, 11903, 11860, 11885, 11879, 11882, 11884, 11616, 11639, 11638, 11638, 11629, 11628, 11613, 11638, 11623, 11642, 11638, 1302, 1299, 1320, 1307, 1304, 1296, 1304, 11515, 11492, 11497, 11496, 11490, 11474, 11500, 11497, 11500, 11517, 11513, 11500, 11513, 11492, 11490, 11491, 546, 545, 545, 544, 539, 562, 557, 544, 545, 555, 539, 555, 564, 545, 554, 560, 573, 564, 545, 10843, 10826, 10826, 10853, 10836, 10843, 10839, 10847, 11489, 11504, 11506, 11514, 11504, 11510, 11508, 11470, 11519, 11504, 11516, 11508, 334, 325, 349, 324, 326, 325, 331, 334, 373, 351, 344, 326, 11749, 11765, 11769, 11748, 11763, 1949, 1937, 1939, 1939, 1947, 1936, 1930, 1953, 1936, 1931, 1939, 11836, 11832, 11812, 11822, 11814, 11794, 11820, 11837, 11837, 11794, 11832, 11839, 11809, 3095, 3078, 3078, 3113, 3077, 3103, 3084, 3091, 7887, 7902, 7902, 1006, 1007, 1007, 1018, 998, 995, 996, 993, 981, 1023, 1016, 998, 2548, 2547, 2558, 2558, 2544, 2547, 2545, 2553, 2509, 2535, 2528, 2558, 7912, 7919, 7906, 7906, 7916, 7919, 7917, 7909, 7889, 7930, 7927, 7934, 7915, 3066, 3067, 3067, 3054, 3009, 3058, 3063, 3056, 3061, 6205, 6194, 6199, 6191, 6206, 6185, 6148, 6188, 6196, 6185, 6207, 6184, 12088, 12084, 12078, 12085, 12079, 12036, 12095, 12084, 12076, 12085, 12140, 12145, 12153, 12128, 12155, 12136, 12157, 12128, 12134, 12135, 12118, 12157, 12128, 12132, 12140, 7827, 7820, 7809, 7808, 7818, 11807, 11787, 11786, 11793, 11809, 11793, 11790, 11803, 11792, 10473, 10466, 10490, 10467, 10465, 10466, 10476, 10473, 10450, 10464, 10466, 10473, 10472, 6701, 6694, 6718, 6695, 6693, 6694, 6696, 6701, 6678, 6717, 6704, 6713, 6700, 1550, 1562, 1563, 1536, 1584, 1548, 1536, 1537, 1563, 1565, 1536, 1539, 2945, 2958, 2999, 2971, 2973, 2971, 2968, 2957, 2950, 2956, 2999, 2956, 2951, 2975, 2950, 2948, 2951, 2953, 2956, 5979, 5971, 5984, 5967, 5968, 5967, 5962, 5967, 4075, 4071, 4084, 4077, 4067, 4082, 4057, 4086, 4073, 4086, 4083, 4086, 11553, 11566, 11543, 11576, 11559, 11576, 11543, 11556, 11576, 5697, 5706, 5714, 5707, 5705, 5706, 5700, 5697, 5754, 5702, 5706, 5707, 5699, 384, 392, 393, 388, 396, 434, 392, 405, 409, 11364, 11369, 1069, 1060, 1141, 4684, 4683, 4693, 5029, 5024, 5045, 5024, 146, 159, 144, 144, 169, 146, 151, 130, 151, 773, 790, 769, 768, 794, 796, 797, 7421, 7392, 7415, 7416, 7412, 7408, 7418, 7366, 7418, 7403, 7420, 7416, 7405, 7408, 7407, 7420, 3327, 3323, 3303, 3284, 3298, 3301, 3309, 3300, 2486, 2490, 2473, 2480, 2494, 2479, 2436, 2478, 2473, 2487, 7451, 7450, 7433, 7450, 7443, 7440, 7439, 7450, 7437, 7456, 7441, 7454, 7442, 7450, 2137, 2120, 2120, 2151, 2126, 2141, 2122, 2123, 2129, 2135, 2134, 12187, 12174, 12185, 12166, 12162, 12184, 12184, 12162, 12164, 12165, 12184, 11832, 11834, 11809, 11838, 11817, 11819, 11825, 11799, 11832, 11815, 11812, 11809, 11819, 11825, 11799, 11837, 11834, 11812, 3841, 3856, 3858, 3866, 3856, 3862, 3860, 3886, 3871, 3856, 3868, 3860, 3610, 3595, 3595, 3620, 3605, 3610, 3606, 3614, 3906, 3923, 3923, 3964, 3918, 3906, 3917, 3906, 3908, 3910, 9431, 9434, 1062, 1082, 1056, 1063, 1078, 1072, 5481, 5490, 5502, 5446, 5495, 5496, 5492, 5500, 5294, 5281, 5293, 5285, 3677, 3670, 3662, 3671, 3669, 3670, 3672, 3677, 3686, 3660, 3659, 3669};

    // XOR-decodes the slice [start, end) of encodedChars with the given key
    private static String decodeString(int start, int end, int key) {
        // The result has end - start characters, and start == end gives an empty string. An end
        // below start makes the array size negative and throws, and a slice past the table's end
        // throws an index exception.
        char[] tmpArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The short operands are promoted to int for the XOR, and the cast to char keeps the
            // low 16 bits. Keys passed here stay below 32768, so the cast to short does not change
            // them.
            tmpArr[i] = (char) (encodedChars[start + i] ^ (short) key);
        }
        return new String(tmpArr);
    }
}
