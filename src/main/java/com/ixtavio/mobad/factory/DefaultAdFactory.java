/*
 * Holds the single process-wide ad factory. initSdk registers channels 2 and 3 and the built-in
 * channel 1, sets the collaborators BaseAdFactory reads, then starts provider initialisation.
 * destroy releases the providers and drops the instance.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;

import com.ixtavio.mobad.SdkAdFactory;
import com.ixtavio.mobad.gdt.GdtAdProvider;
import com.ixtavio.mobad.model.data.impl.AdConfigProvider;
import com.ixtavio.mobad.tt.TtAdProvider;

/**
 * 单例的广告工厂
 */
public class DefaultAdFactory extends BaseAdFactory {

    private static volatile DefaultAdFactory instance;

    /**
     * Double-checked locking on the volatile field. The unlocked read returns an existing
     * instance, and the locked recheck ensures only one instance is built.
     */
    public static DefaultAdFactory getInstance() {
        if(instance != null) {
            return instance;
        }

        synchronized (DefaultAdFactory.class) {
            if (instance == null) {
                instance = new DefaultAdFactory();
            }
            return instance;
        }
    }

    /**
     * 注册各渠道并初始化SDK
     */
    public final void initSdk(Context activity, String appId, boolean autoDownload) {
        // 内部使用application context
        activity = activity.getApplicationContext();
        // initBase comes last, so its first initialisation pass sees every provider registered
        // above. Channel 1 needs the four collaborators created just before it.
        registerProvider(activity, 2, new TtAdProvider());
        registerProvider(activity, 3, new GdtAdProvider());

        model = new AdRequestCodec(activity);
        requestClient = new AdActionDispatcher();
        adConfig = new AdConfigProvider();
        videoPlayer = new VideoPlayerLauncher();
        registerProvider(activity, 1,
                new SdkAdFactory(model, requestClient, adConfig, videoPlayer));

        initBase(activity, appId, autoDownload);
    }

    /**
     * 释放已注册的渠道并清除单例
     */
    public final static void destroy() {
        // After this, getInstance builds a fresh factory, which needs initSdk again before use.
        synchronized (DefaultAdFactory.class) {
            if(instance == null) {
                return;
            }
            instance.releaseProviders();
            instance = null;
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DefaultAdFactory() {
        super();
    }
}
