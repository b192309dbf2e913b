// Stand-in for the Pangle (CSJ) ad SDK, which no package registry serves.
// A reward video that, when shown, "plays to the end": on the main thread it reports
// onAdShow, onVideoComplete, onRewardVerify(true, ...), onRewardArrived(true, ...), onAdClose.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

/**
 * showRewardVideoAd ignores its Activity and shows nothing; all five callbacks run in one posted
 * task with a fixed reward, and nothing runs if no listener is set by then, whereas a real ad
 * plays a video and reports as it goes.
 */
public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private final MediationRewardManager mediationManager;
    private RewardAdInteractionListener listener;

    public TTRewardVideoAd(String slotId) {
        mediationManager = new MediationRewardManager(new MediationAdEcpmInfo("100", "pangle", slotId));
    }

    public MediationRewardManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
        listener = l;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.postMain(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, 1, "vip", 0, "");
            l.onRewardArrived(true, 0, new Bundle());
            l.onAdClose();
        });
    }
}
