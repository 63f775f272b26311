package com.bytedance.sdk.openadsdk.core.nativeexpress;

/**
 * One layout an express ad can take: its type, width/height ratio and default size in dp.
 */
public class ExpressSizeSpec {
    public final int type;
    public final float ratio;
    public final int width;
    public final int height;

    public ExpressSizeSpec(int type, float ratio, int width, int height) {
        this.type = type;
        this.ratio = ratio;
        this.width = width;
        this.height = height;
    }
}
