// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Holds the values set through its Builder; the stand-in SDK only records them.
package com.bytedance.sdk.openadsdk;

/**
 * Only appId, appName and customController can be read back; the other options are stored and
 * never acted on, while the real SDK applies them, for instance turning on debug logging.
 */
public final class TTAdConfig {
    private final String appId;
    private final String appName;
    private final boolean useMediation;
    private final boolean debug;
    private final int themeStatus;
    private final boolean supportMultiProcess;
    private final TTCustomController customController;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        useMediation = b.useMediation;
        debug = b.debug;
        themeStatus = b.themeStatus;
        supportMultiProcess = b.supportMultiProcess;
        customController = b.customController;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private boolean useMediation;
        private boolean debug;
        private int themeStatus;
        private boolean supportMultiProcess;
        private TTCustomController customController;

        public Builder appId(String v) {
            appId = v;
            return this;
        }

        public Builder appName(String v) {
            appName = v;
            return this;
        }

        public Builder useMediation(boolean v) {
            useMediation = v;
            return this;
        }

        public Builder debug(boolean v) {
            debug = v;
            return this;
        }

        public Builder themeStatus(int v) {
            themeStatus = v;
            return this;
        }

        public Builder supportMultiProcess(boolean v) {
            supportMultiProcess = v;
            return this;
        }

        public Builder customController(TTCustomController v) {
            customController = v;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
