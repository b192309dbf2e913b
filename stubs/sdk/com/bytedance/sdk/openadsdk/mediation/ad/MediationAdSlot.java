// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Mediation options of an ad request; only "muted" is kept.
package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Options other than muted are absent, and TTAdNative never reads muted.
 */
public final class MediationAdSlot {
    private final boolean muted;

    private MediationAdSlot(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public static final class Builder {
        private boolean muted;

        public Builder setMuted(boolean v) {
            muted = v;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(muted);
        }
    }
}
