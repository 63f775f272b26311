package com.heytap.ipswitcher.config;

import com.heytap.nearx.cloudconfig.dispatch.Observable;

import java.util.List;

/**
 * The ip strategy config, as the cloud config client serves it.
 */
public interface IpStrategyService {
    Observable<List<IpStrategy>> getStrategies();
}
