// Stand-in for the TT ad network SDK's init configuration (the network itself is not rebuilt here).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;
    final String appName;
    final TTCustomController customController;

    private TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.appName = b.appName;
        this.customController = b.customController;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private TTCustomController customController;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appName(String appName) { this.appName = appName; return this; }
        /**
         * Calls from here through supportMultiProcess are accepted and dropped, while the real
         * builder stores each of these settings for the SDK.
         */
        public Builder useTextureView(boolean use) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder customController(TTCustomController controller) { this.customController = controller; return this; }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
