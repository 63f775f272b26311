/*
 * Holds the parsed strategy config as a string map inside a DataEntity; both start non-null and
 * empty.
 */
package com.ixtavio.cmn.biz.ststrategy.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略配置: 每个配置项的值.
 */
public class STConfigEntity {
    public DataEntity dataEntity = new DataEntity();

    public static class DataEntity {
        public Map<String, String> metaEntityMap = new HashMap<>();
    }
}
