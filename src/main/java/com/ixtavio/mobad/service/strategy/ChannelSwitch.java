package com.ixtavio.mobad.service.strategy;

/**
 * Whether the other ad networks' SDKs are in the app: channel 2 (TT) and channel 3 (GDT).
 */
public final class ChannelSwitch {

    private static final ChannelSwitch INSTANCE = new ChannelSwitch();

    public static ChannelSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isChannelTwoEnabled() {
        return hasClass("com.bytedance.sdk.openadsdk.TTAdSdk");
    }

    public boolean isChannelThreeEnabled() {
        return hasClass("com.qq.e.comm.util.AdError");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, ChannelSwitch.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
