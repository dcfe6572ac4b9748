/*
 * Contract for a large-image ad loaded into a caller's ViewGroup at a given size, queried for
 * visibility and end state, then redisplayed, reloaded or destroyed.
 */
package com.caltavia.publics.ap.inter;

import android.app.Activity;
import android.view.ViewGroup;

public interface InterBlans {
    //大图post
    void loadAd(Activity mActivity, ViewGroup mContainer, String adCode, int width, int height);

    /**
     * 广告是否显示
     * @return
     */
    boolean isShowAd();


    void reShowView();

    void reload();


    long getEndTime();
    /**
     * 广告是否结束
     * @return
     */
    boolean isEnds();

    //清除图片
    void destroyed();



}
