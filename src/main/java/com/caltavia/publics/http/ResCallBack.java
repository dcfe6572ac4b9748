/*
 * HttpUtil.post calls this on the main thread with the XORed response bytes.
 */
package com.caltavia.publics.http;

public interface ResCallBack {
    void resData(Object resData);
}
