package com.caltavia.publics.ap.inter;

/**
 * Callbacks for the reward video flow.
 */
public interface AdVideoInter {
    //video ok
    void adOk();
    //关闭广告
    void close();
}
