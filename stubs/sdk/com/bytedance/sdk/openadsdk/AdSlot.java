// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Describes one ad request (code id, orientation, mediation options).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * Keeps only a code id, an orientation and a mediation slot, whereas the real Builder also sets
 * things such as image size and ad count.
 */
public final class AdSlot {
    private final String codeId;
    private final int orientation;
    private final MediationAdSlot mediationAdSlot;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        orientation = b.orientation;
        mediationAdSlot = b.mediationAdSlot;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getOrientation() {
        return orientation;
    }

    public MediationAdSlot getMediationAdSlot() {
        return mediationAdSlot;
    }

    public static final class Builder {
        private String codeId;
        private int orientation;
        private MediationAdSlot mediationAdSlot;

        public Builder setCodeId(String v) {
            codeId = v;
            return this;
        }

        public Builder setOrientation(int v) {
            orientation = v;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot v) {
            mediationAdSlot = v;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
