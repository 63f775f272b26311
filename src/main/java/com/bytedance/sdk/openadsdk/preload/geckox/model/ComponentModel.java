package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;
import java.util.Map;

/**
 * The data of a check answer: the packages to fetch per access key, and the clean-up strategies
 * per access key.
 */
public class ComponentModel {
    private Map<String, List<UpdatePackage>> packages;
    private Map<String, ComponentInfo> universalStrategies;

    public Map<String, List<UpdatePackage>> getPackages() {
        return packages;
    }

    public Map<String, ComponentInfo> getUniversalStrategies() {
        return universalStrategies;
    }

    public static class ComponentInfo {
        public List<ComponentFile> files;
    }

    /**
     * A channel to clean: type 1 removes the listed versions, type 2 the versions below the
     * first listed one, type 3 the whole channel.
     */
    public static class ComponentFile {
        public String name;
        public int type;
        public List<Long> versions;
    }
}
