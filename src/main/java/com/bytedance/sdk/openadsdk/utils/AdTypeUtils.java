/*
 * Maps integer ad types and app ids onto nine fixed report tags, builds video event fields from a
 * VideoPlayer, and keeps per-process values keyed by app id. An app id's type comes from its hash
 * modulo the tag count. getTag turns any index outside the array into the first tag, so every
 * lookup gives a tag. The maps are concurrent and filled lazily, and their values last only as
 * long as the process.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ad kinds and the per-app values that event reports carry.
 */
public final class AdTypeUtils {
    private static final String[] TAGS = {"embeded_ad", "banner_ad", "interaction", "splash_ad", "feed_ad",
            "draw_ad", "fullscreen_interstitial_ad", "rewarded_video", "stream"};
    private static final Map<String, Long> firstSeen = new ConcurrentHashMap<>();
    private static final Map<String, String> extraValues = new ConcurrentHashMap<>();
    private static volatile int totalCount;
    private static volatile int usedCount;

    private AdTypeUtils() {
    }

    public static String getTag(int adType) {
        // Example: 3 gives "splash_ad", while -1 or 9 gives "embeded_ad".
        return adType >= 0 && adType < TAGS.length ? TAGS[adType] : TAGS[0];
    }

    public static int getAdType(String appId) {
        // The result depends only on the id's hash. If the hash is Integer.MIN_VALUE, Math.abs
        // stays negative and the result is -2, which getTag maps to the first tag.
        return appId == null ? 0 : Math.abs(appId.hashCode()) % TAGS.length;
    }

    public static int getAdType(com.bytedance.sdk.openadsdk.AdSlot adSlot) {
        return adSlot == null ? 0 : getAdType(adSlot.getCodeId());
    }

    /**
     * A download ad ends its video on the app card.
     */
    public static boolean shouldShowEndCard(AdInfo adInfo) {
        // Only the presence of download info decides the answer.
        return adInfo != null && adInfo.getDownloadInfo() != null;
    }

    /**
     * The play fields of a video event: how long the first frame took and where playback is.
     */
    public static java.util.Map<String, Object> buildPlayParams(long bufferDuration, AdInfo adInfo,
                                                                com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer player) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        // Only buffers_time is always present. The position and duration fields are added only
        // when a player is given.
        params.put("buffers_time", bufferDuration);
        if (player != null) {
            params.put("current_duration", player.getCurrentPosition());
            params.put("video_duration", player.getDuration());
        }
        return params;
    }

    /**
     * The report fields of a video event: its length and how much of it was played.
     */
    public static java.util.Map<String, Object> buildReportParams(AdInfo adInfo, long duration,
                                                                  com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer player) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("video_duration", duration);
        if (player != null) {
            params.put("play_duration", player.getTotalPlayTime());
            // How the percent is computed from position and duration is up to
            // ProgressUtils.getPercent.
            params.put("percent", com.bytedance.sdk.openadsdk.core.video.util.ProgressUtils.getPercent(player.getCurrentPosition(), duration));
        }
        return params;
    }

    public static String getEventTag(AdInfo adInfo) {
        // The interaction type is used as the tag index, so any unknown value falls back to the
        // first tag.
        return adInfo == null ? null : getTag(adInfo.getInteractionType());
    }

    /**
     * Seconds since the app id was first seen in this run.
     */
    public static long getTimestampSeconds(String appId) {
        // Returns the epoch second recorded the first time this id was asked for, and every later
        // call gives that same value. computeIfAbsent is atomic here, so threads racing on a new
        // id agree on one time.
        return firstSeen.computeIfAbsent(String.valueOf(appId), k -> System.currentTimeMillis() / 1000L);
    }

    public static String getExtraValue(String appId) {
        // String.valueOf turns a null id into "null", because ConcurrentHashMap rejects null keys.
        // The result is null when no value was stored.
        return extraValues.get(String.valueOf(appId));
    }

    public static int getTotalCount() {
        return totalCount;
    }

    public static int getUsedCount() {
        return usedCount;
    }

    public static double getRatio() {
        // Returns 0 instead of dividing by zero when nothing was counted. For example, 3 used out
        // of 4 gives 0.75.
        return totalCount == 0 ? 0 : (double) usedCount / totalCount;
    }

    public static byte[] toBytes(String text) {
        // A null text gives an empty array, so callers never get null.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean checkPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }
}
