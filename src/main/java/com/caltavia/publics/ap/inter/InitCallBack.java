/*
 * Callback through which an initialisation step reports its boolean outcome.
 */
package com.caltavia.publics.ap.inter;

public interface InitCallBack  {

    //初始化回调
    void initBack(boolean isBack);

}
