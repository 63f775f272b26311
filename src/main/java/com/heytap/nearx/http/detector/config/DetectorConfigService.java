package com.heytap.nearx.http.detector.config;

import com.heytap.nearx.cloudconfig.dispatch.Observable;

/**
 * The network probe settings, as the cloud config client serves them.
 */
public interface DetectorConfigService {
    Observable<DetectorEntity> getObservable();

    DetectorEntity getEntity();
}
