package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;
import java.util.Map;

/**
 * The body of an update check: who asks, what is installed per access key and channel, and which
 * channels each access key wants.
 */
public class CheckRequestBodyModel {
    private Common common;
    private Map<String, Map<String, Object>> custom;
    private Map<String, Object> deployments;
    private Map<String, Map<String, LocalChannel>> local;

    public void setCommon(Common common) {
        this.common = common;
    }

    public void setCustom(Map<String, Map<String, Object>> custom) {
        this.custom = custom;
    }

    public void setDeployments(Map<String, Object> deployments) {
        this.deployments = deployments;
    }

    public void setLocal(Map<String, Map<String, LocalChannel>> local) {
        this.local = local;
    }

    public static class Group {
        public String groupName;
        public List<TargetChannel> targetChannels;
    }

    public static class LocalChannel {
        public Long localVersion;
    }

    public static class TargetChannel {
        public final String channel;

        public TargetChannel(String channel) {
            this.channel = channel;
        }
    }
}
