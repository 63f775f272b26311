package com.ixtavio.mobad.service;

import android.content.Context;

import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's strategy holder: the app's StrategyManager with the init data (app id, key) and the
 * listeners that wait for a fetched strategy.
 */
public final class AdBlocker extends StrategyManager {

    private static volatile AdBlocker instance;

    private final List<StrategyListener> listeners = new CopyOnWriteArrayList<>();
    private String appId;
    private String appKey;
    private String packageName;
    private Context appContext;
    private volatile boolean ready;

    private AdBlocker() {
        setListener(new StrategyListener() {
            @Override
            public void onReady() {
                for (StrategyListener listener : listeners) {
                    listener.onReady();
                }
            }
        });
    }

    public static AdBlocker getInstance() {
        if (instance == null) {
            synchronized (AdBlocker.class) {
                if (instance == null) {
                    instance = new AdBlocker();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the host service info, starts the strategy fetch for the app and the frequency
     * records. testEnv and readPhoneStateOnly are kept by the callers' own checks.
     */
    public static void init(Context context, String appId, boolean testEnv, boolean readPhoneStateOnly, Object appKey,
                            ServiceHolder.ServiceInfo info, ServiceHolder.Availability availability) {
        AdBlocker blocker = getInstance();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ServiceHolder.getInstance().bind(info, availability);
        blocker.appId = appId;
        blocker.appKey = appKey != null ? String.valueOf(appKey) : null;
        blocker.packageName = appContext.getPackageName();
        blocker.appContext = appContext;
        FrequencyManager.getInstance().init(appContext);
        blocker.init(appContext, appId, blocker.packageName, RequestInfo.SDK_VER_CODE);
        blocker.ready = true;
    }

    public static void release() {
        synchronized (AdBlocker.class) {
            instance = null;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void addListener(StrategyListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * A code id that the strategy hands to channel 2 or 3 is the SDK's own slot and is not
     * recorded again.
     */
    public boolean isCodeIdBlocked(String codeId) {
        return isInChannelTwo(codeId) || isInChannelThree(codeId);
    }

    /**
     * The host app's own package is not recorded.
     */
    public boolean isPackageBlocked(String packageName) {
        return packageName != null && packageName.equals(this.packageName);
    }

    // The load params of the multi-channel ads are their load timeouts; no other extra is configured.
    public String getPosId() {
        return null;
    }

    public String getSlotId() {
        return null;
    }

    public int getFeedLoadParam() {
        return getNativeTimeout();
    }

    public int getTemplateLoadParam() {
        return getNativeTemplateTimeout();
    }

    public int getRewardLoadParam() {
        return getRewardVideoTimeout();
    }

    public int getInterstitialLoadParam() {
        return getInterstitialVideoTimeout();
    }

    public String getPopupAdConfig() {
        return null;
    }

    public String getActivityAdConfig() {
        return null;
    }
}
