/*
 * Callbacks a kp loader uses to signal an ad or moving on.
 */
package com.caltavia.publics.ap.inter;

public interface InterKpNext {

    /**
     * 通知有kp不去进入主窗口
     */
    void setShowAd();

    /**
     * 取消开屏广告，防止内存泄露
     */
    void goToMainActivity(int kpEvents);



}
