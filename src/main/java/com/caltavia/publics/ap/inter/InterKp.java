/*
 * Loads a kp ad into a container, reporting through InterKpNext.
 */
package com.caltavia.publics.ap.inter;

import android.app.Activity;
import android.view.ViewGroup;

public interface InterKp {
    void loadKp(Activity mActivity,ViewGroup mContainer,InterKpNext callBack) throws Exception;
}
