// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public enum RitScenes {
        CUSTOMIZE_SCENES, GAME_GIFT_BONUS
    }
}
