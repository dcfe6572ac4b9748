// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Shows a full-screen placeholder; a tap on it plays the video to its end, rewards and closes. */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        Placeholder.fullScreen(activity, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete();
                    // This stub always verifies a reward of 1 with no name; the real SDK passes
                    // the slot's reward.
                    listener.onRewardVerify(true, 1, "", 0, "");
                    listener.onAdClose();
                }
            }
        });
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorType, String errMsg);

        void onSkippedVideo();
    }
}
