/*
 * Loads one full-screen video ad for a given ad code and shows it on the stored Activity once the
 * ad SDK reports the video cached. star() checks the code, takes the shared SDK manager from
 * TTAdManagerHolder, saves the activity, code and size in fields, then calls loadInteractionAd(),
 * which builds the request from those fields. Show, click, close, completion and skip events are
 * only logged.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.caltavia.publics.util.PdtLog;

/**
 * 全屏广告
 */
public class ShowInsAd {
    private String adcode="";
    private Activity mContext;
    private float myWidth=0;
    private float myHeight=0;

    private TTNativeExpressAd mTTAd;
    private String classname="";
    private TTAdNative mTTAdNative;
    private RequestManager mRequestManager;


    public void star(Activity mContext,String adcode,int mWidth,int mHeight){


        try{
            PdtLog.d("InsCode:"+adcode);

            // A null or empty code returns before any field changes.
            if(adcode==null||adcode.equals("")){
                return;
            }

            // get() returns null while the SDK is uninitialised and starts initialisation at that
            // point, so a first call may stop here and a repeat call with the same arguments
            // proceed.
            TTAdManager  mTTAdManager = TTAdManagerHolder.one().get();
            if(mTTAdManager==null)
                return;

            this.mContext=mContext;
            this.adcode=adcode;

            // The int sizes widen to float; star(activity, code, 300, 450) asks for a 300 by 450
            // view.
            myWidth=mWidth;
            myHeight=mHeight;

            //传入activity目的是可复用Glide的缓存，请尽量传入该Activity
            try {
                // A Glide failure is swallowed and does not stop the ad request.
                mRequestManager = Glide.with(mContext);
            }catch (Exception e){
            }

            //step2:创建TTAdNative对象
            mTTAdNative = mTTAdManager.createAdNative(mContext);
            //step3:(可选，强烈建议在合适的时机调用):申请部分权限，如read_phone_state等
            mTTAdManager.requestPermissionIfNecessary(mContext);
            // Fields must be assigned before this call, because loadInteractionAd reads adcode,
            // myWidth and myHeight.
            loadInteractionAd();

        }catch (Exception ex){
            // Setup failures are only logged; the caller gets no signal that no ad will appear.
            PdtLog.d("Test>>"+ex.getMessage());
        }


    }



    /**
     * The field is cleared after destroy, so a second call does nothing; exceptions are swallowed.
     */
    public void destroyed(){
        try{
            if(mTTAd!=null)mTTAd.destroy();
            mTTAd=null;
        }catch (Exception e){
        }
    }

    private void loadInteractionAd() {

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adcode) //广告位id
                .setExpressViewAcceptedSize(myWidth,myHeight) //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setOrientation(2)//期望横竖屏视频的播放方向
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                PdtLog.d("Test>>加载错误: " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        PdtLog.d("showAd");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        PdtLog.d("onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        PdtLog.d("onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        PdtLog.d("onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        PdtLog.d("onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Display waits for this cached callback, not onFullScreenVideoAdLoad, and uses
                // the Activity saved by the latest star() call.
                PdtLog.d(">>>onFullScreenVideoCached>>>>>>>");
                //直接展示广告
                ttFullScreenVideoAd.showFullScreenVideoAd(mContext);
            }

            // This no-argument variant does nothing, so only the overload carrying the ad triggers
            // display.
            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }



}
