// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Mediation view of a loaded reward ad: always ready, with a fixed eCPM record.
package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * isReady never turns false here, even after the ad is shown.
 */
public final class MediationRewardManager {
    private final MediationAdEcpmInfo showEcpm;

    public MediationRewardManager(MediationAdEcpmInfo showEcpm) {
        this.showEcpm = showEcpm;
    }

    public boolean isReady() {
        return true;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }
}
