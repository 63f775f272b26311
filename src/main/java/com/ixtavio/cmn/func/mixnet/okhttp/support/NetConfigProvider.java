package com.ixtavio.cmn.func.mixnet.okhttp.support;

import android.content.Context;

import com.ixtavio.cmn.func.mixnet.api.config.CloudConfigOptions;
import com.ixtavio.cmn.func.mixnet.api.config.HeyConfigOptions;
import com.ixtavio.cmn.func.mixnet.api.config.NetConfig;

/**
 * The settings the mixnet engine builds its client from: 30 s timeouts, system TLS and no vendor
 * parts beyond its defaults.
 */
public final class NetConfigProvider {

    private static NetConfig netConfig;

    private NetConfigProvider() {
    }

    public static synchronized NetConfig getNetConfig(Context context) {
        if (netConfig == null) {
            netConfig = new NetConfig();
            netConfig.heyConfigOptions = new HeyConfigOptions.Builder().build();
        }
        return netConfig;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static CloudConfigOptions.Area getDefaultArea(Context context) {
        return CloudConfigOptions.Area.FIRST;
    }
}
