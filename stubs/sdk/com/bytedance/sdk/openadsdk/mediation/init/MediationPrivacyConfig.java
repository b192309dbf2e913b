// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Mediation privacy switches the app may override; the stand-in SDK never reads them.
package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Overriding these defaults has no effect here.
 */
public class MediationPrivacyConfig {

    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
