// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        if (config == null || config.appId == null || config.appId.equals("")) {
            throw new IllegalArgumentException("appId is empty");
        }
        manager = new TTAdManager();
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
