/*
 * Loads a rewarded video ad and shows it the moment the ad SDK delivers it, while exposing flags
 * that a caller can poll for load failure, readiness and whether playback has finished. loadStar()
 * stores the activity, callback and reward settings, then loadAd() resets the flags and sends the
 * request. Listener callbacks update the shared flags and forward close and completion to the
 * AdVideoInter callback. show() hands each loaded ad to the SDK once and then drops it.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.caltavia.publics.ap.inter.AdVideoInter;
import com.caltavia.publics.util.PdtLog;

/**
 * 激励视频广告
 */
public class ShowVideoAd {

    private TTAdNative mTTAdNative;
    private Activity mContext;
    private String adcode="";
    private String classname="";
    private String codename="";
    private int codejl=0;
    private TTRewardVideoAd mttRewardVideoAd;
    private AdVideoInter mAdVideoBack;
    /**
     * Playback state shared by the listeners and the polling methods; loadAd() clears all of these
     * through videoInit() before each request.
     */
    private boolean isVideoShow=false;
    private long videoShowTime=0;
    private boolean videoClose=false;
    private boolean loadError=false;
    private boolean isloadok=false;






    public  void loadStar(final Activity mContext, AdVideoInter mAdVideoBack,String adcode,String codename,int codejl,int hp){

        try{

            // Returning early here leaves the flags from any previous load untouched, so
            // isLoadError() and checkVideoShowEnd() still describe the older ad.
            if(adcode==null||adcode.equals("")){
                return;
            }

            // A null manager means the SDK is not initialised yet; get() starts initialisation, so
            // a later retry can succeed.
            TTAdManager  mTTAdManager = TTAdManagerHolder.one().get();
            if(mTTAdManager==null)return;

            this.mAdVideoBack=mAdVideoBack;

            this.mContext=mContext;
            classname=mContext.getClass().getName();
            this.adcode=adcode;
            this.codename=codename;
            this.codejl=codejl;

            //申请部分权限
            mTTAdManager.requestPermissionIfNecessary(this.mContext);
            // The ad loader is built from the application context, while show() still uses the
            // Activity kept in mContext.
            mTTAdNative = mTTAdManager.createAdNative(this.mContext.getApplicationContext());

            // hp selects the slot orientation: 0 maps to 1, and any other value, such as 5, maps
            // to 2.
            if(hp==0){
                loadAd(1);
            }else{
                loadAd(2);
            }

        }catch (Exception e){
            PdtLog.d("Test>>Video Error:"+e.getMessage());
        }


    }


    private void loadAd(int hp){
        // Resetting first keeps a close or error left from a previous ad from being read as the
        // outcome of this request.
        videoInit();
        PdtLog.d(">>>加载激励视频:"+adcode+","+codename+","+codejl);
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adcode) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName(codename) //奖励的名称
                .setRewardAmount(codejl)  //奖励的数量
                .setUserID("")//用户id,必传参数
                .setOrientation(hp)//必传参数，表示该广告的初始方向
                .setMediaExtra("") //可选参数
                .build();
        //step5:请求广告,对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                PdtLog.d("加载失败:"+message);
                // Only this flag reports failure; the AdVideoInter callback is not invoked on a
                // load error.
                loadError=true;
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                PdtLog.d("test>>缓存到本地");


            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                PdtLog.d("test>>缓存到本地111");
            }

            //视频广告加载后直接展示
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                // isloadok has to be true before show() is reached below, otherwise show() returns
                // without displaying.
                isloadok=true;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        PdtLog.d("视频展示");
                        isVideoShow=true;
                        // The timestamp starts the 180000 ms window checked by
                        // checkVideoShowEnd().
                        videoShowTime=System.currentTimeMillis();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        videoClose=true;
                        // Close is forwarded whether or not playback finished; completion arrives
                        // separately through adOk().
                        if(mAdVideoBack!=null)mAdVideoBack.close();//关闭广告
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        if(mAdVideoBack!=null)mAdVideoBack.adOk();
                    }

                    @Override
                    public void onVideoError() {

                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorType,String err_msg) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }


                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });



                // Showing here makes display immediate; show() then clears the stored ad, so
                // checkLoad() reports true only until this call returns.
                show();


            }
        });
    }




    //重置状态
    private void videoInit(){
        videoShowTime=0;
        isVideoShow=false;
        videoClose=false;
        loadError=false;
        isloadok=false;
    }


    /**
     * Returns true when nothing is showing, when the ad was closed, or when more than 180000 ms (3
     * minutes) have passed since videoShowTime.
     */
    public boolean checkVideoShowEnd(){

        if(!isVideoShow){
            return true;

        }else{


            // videoClose stays true until the next loadAd(), so every check after a close keeps
            // returning true.
            if(videoClose){
                return true;
            }else{
                long mnow=System.currentTimeMillis();

                // With videoShowTime 1000 and a check at 181000 the difference is exactly 180000,
                // so the result is false; at 181001 it becomes true.
                if((mnow-videoShowTime)>180*1000){
                    return true;
                }

            }
            return false;
        }

    }



    //检查是否加载错误
    public boolean isLoadError(){
        return loadError;
    }

    //检查广告加载是否好了
    public boolean checkLoad(){
        return isloadok;
    }

    //show
    public void show(){

        // Each loaded ad is shown at most once: both the ad and the flag are cleared after handing
        // it to the SDK, so a second call returns here.
        if(!isloadok){
            return;
        }
        if(mttRewardVideoAd==null)return;
        mttRewardVideoAd.showRewardVideoAd(mContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        mttRewardVideoAd=null;
        isloadok=false;

    }


    public void destroyed(){
    }

}
