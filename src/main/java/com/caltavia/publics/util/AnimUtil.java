package com.caltavia.publics.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
    /**
     * Loops a translation of fx, fy pixels forever, reversing each cycle; TranslateAnimation
     * offsets are relative to the view, so it wobbles in place.
     */
    public static void setIconTranslate(View view,int fx,int fy) {
        try {
            TranslateAnimation animation = new TranslateAnimation(0, fx, 0, fy);
            animation.setDuration(1000);//设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);//设置动画重复次数
            animation.setRepeatMode(TranslateAnimation.REVERSE);
            view.startAnimation(animation);
        } catch (Exception ex) {

        }
    }

    /**
     * Plays once for 1500 ms from the offset back to the view's own position; REVERSE has no
     * effect without a repeat count.
     */
    public static void move(View view,int fx,int fy,Animation.AnimationListener listener) {
        try {
            TranslateAnimation animation = new TranslateAnimation(fx, 0, fy, 0);
            if(listener!=null){
                animation.setAnimationListener(listener);
            }
            animation.setDuration(1500);//设置动画持续时间
            animation.setRepeatMode(TranslateAnimation.REVERSE);
            view.startAnimation(animation);
        } catch (Exception ex) {

        }
    }

}
