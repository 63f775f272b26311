package com.heytap.msp.mobad.api;

import android.content.Context;

import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.ad.MobAdFactory;
import com.ixtavio.mobad.factory.MobAdFactoryImpl;

/**
 * Entry of the ad SDK: the app initialises it once at start, and the ad classes of this API create
 * their ads through its factory.
 */
public final class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();
    private final MobAdFactory factory = new MobAdFactoryImpl();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * A refused init is reported through AdLogger.DEFAULT.
     */
    public void init(Context context, String appId) {
        factory.initSdkWithListener(context, appId, AdLogger.DEFAULT);
    }

    public MobAdFactory getFactory() {
        return factory;
    }
}
