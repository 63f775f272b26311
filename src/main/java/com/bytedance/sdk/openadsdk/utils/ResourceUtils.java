package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/**
 * Resources looked up by name in the app's package.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return id(context, name, "style");
    }

    /**
     * An integer resource; 100 when the app has none under that name.
     */
    public static int getInteger(Context context, String name) {
        int res = id(context, name, "integer");
        return res == 0 ? 100 : context.getResources().getInteger(res);
    }
}
