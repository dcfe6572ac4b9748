// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * The splash placeholder shows for SHOW_MILLIS, then reports its time over; a tap on it skips.
 */
public class TTSplashAd {
    static final long SHOW_MILLIS = 3000;
    private final View view;
    private AdInteractionListener listener;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            listener.onAdTimeOver();
        }
    };

    TTSplashAd(Context context) {
        view = Placeholder.box(context, "AD  skip");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap skips in this stub; a real splash reports a tap on the creative through
                // onAdClicked.
                if (listener != null) {
                    Placeholder.MAIN.removeCallbacks(timeOver);
                    listener.onAdSkip();
                }
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        Placeholder.MAIN.postDelayed(timeOver, SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
