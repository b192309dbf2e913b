// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// Loads reward-video and splash ads. Results arrive on the main thread: "no ad" (code 20001)
// unless TTAdSdk.deliverFinishedAds is set, in which case a stand-in ad is delivered.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * No network request is made: the outcome depends only on deliverFinishedAds when the call is
 * made, timeoutMs and the slot's other settings are ignored, and a delivered ad reports load and
 * cache or render success in one posted task.
 */
public final class TTAdNative {

    public static final int NO_AD_CODE = 20001;
    public static final String NO_AD_MSG = "no ad";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError err);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError err);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        final boolean deliver = TTAdSdk.deliverFinishedAds;
        final String slotId = adSlot == null ? null : adSlot.getCodeId();
        TTAdSdk.postMain(() -> {
            if (listener == null) {
                return;
            }
            if (!deliver) {
                listener.onError(NO_AD_CODE, NO_AD_MSG);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slotId);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs) {
        final boolean deliver = TTAdSdk.deliverFinishedAds;
        TTAdSdk.postMain(() -> {
            if (listener == null) {
                return;
            }
            if (!deliver) {
                listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
