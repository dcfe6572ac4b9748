/*
 * Contract for an ad initialiser that needs only a Context.
 */
package com.caltavia.publics.ap.inter;

import android.content.Context;

public interface InterAdInit {

    //初始化广告
    void init(Context ctx);


}
