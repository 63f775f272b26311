package com.bytedance.sdk.openadsdk.core.video.model;

/**
 * What a player is asked to play.
 */
public class VideoRequest {
    public String url;
    public String adType;
    public int mode;
    public String videoKey;
}
