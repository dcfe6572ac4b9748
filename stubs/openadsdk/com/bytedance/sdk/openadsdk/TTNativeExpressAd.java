// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/**
 * An express banner: render() answers with a placeholder view. Tapping the placeholder opens the
 * dislike choice, as the template's close mark does: the app's own dialog where one is set, else
 * the default, which picks the first reason.
 */
public class TTNativeExpressAd {
    private final TextView view;
    private final float width;
    private final float height;
    private final DislikeInfo dislikeInfo = new DislikeInfo(
            Arrays.asList(new FilterWord("not interested"), new FilterWord("seen it too often")), null);
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private boolean destroyed;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        view = Placeholder.box(context, "AD  x");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeDialog != null) {
                    dislikeDialog.show();
                } else if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, dislikeInfo.getFilterWords().get(0).getName(), false);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onRenderSuccess(view, width, height);
                listener.onAdShow(view, getInteractionType());
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public int getInteractionType() {
        // Always the download type in this stub; the real SDK gives each ad's own type.
        return TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
