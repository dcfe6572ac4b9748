package com.caltavia.publics.ap.inter;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 插屏采用异步加载
 * 因为没有对象
 * 需要我们自己控制
 * 在activity destroy 的时候 请注意
 *  destroy
 */
public interface InterFullVideo {

    /**
     * Starts the asynchronous load. setActivity should be called before this.
     */
    void loadAd();
    /**
     * Supplies the host Activity and a task with its parameters. Destroy them along with the
     * Activity.
     */
    void setActivity(Activity mActivity, AsyncTask masyncTask, Object... params);
}
