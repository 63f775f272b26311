/*
 * Contract of the strategy config service: it reads one value with a fallback, returns the whole
 * parsed config, and refreshes the config for a package, reporting the outcome to a listener.
 */
package com.ixtavio.cmn.biz.ststrategy.api;

import com.ixtavio.cmn.biz.ststrategy.UpdateParams;
import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;
import com.ixtavio.cmn.biz.ststrategy.listener.UpdateSTConfigListener;

/**
 * 策略配置服务.
 */
public interface StConfigService {
    String getConfig(String key, String defaultValue);

    STConfigEntity getStConfig();

    void updateConfig(UpdateParams params, UpdateSTConfigListener listener);

    void updateConfigAsync(String pkgName, UpdateSTConfigListener listener);
}
