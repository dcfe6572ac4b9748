// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members
// this app calls, answering on the main thread with plain placeholder views. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The placeholder views and the main-thread handler that the stand-in's ads share. */
class Placeholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A grey box with the word AD, in place of the ad's creative. */
    static TextView box(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setMinHeight(120);
        return view;
    }

    /** Covers the activity with a placeholder until it is tapped; the tap then runs onTap. */
    static void fullScreen(Activity activity, final Runnable onTap) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TextView view = box(activity, "AD");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(view);
                onTap.run();
            }
        });
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
