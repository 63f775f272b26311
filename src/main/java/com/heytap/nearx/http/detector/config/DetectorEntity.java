package com.heytap.nearx.http.detector.config;

import com.heytap.nearx.cloudconfig.annotation.ConfigField;

/**
 * The network probe settings: how many records a day, how often settings are re-read (ms) and the
 * share of detections recorded (out of 100000).
 */
public final class DetectorEntity {
    @ConfigField(1)
    int maxRecordsNum;
    @ConfigField(2)
    int updatePeriod;
    @ConfigField(3)
    int sampleRatio;

    public int getMaxRecordsNum() {
        return maxRecordsNum;
    }

    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public int getSampleRatio() {
        return sampleRatio;
    }
}
