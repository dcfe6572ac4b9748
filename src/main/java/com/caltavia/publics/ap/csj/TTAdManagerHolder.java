/*
 * Keeps one process-wide holder that initialises the ad SDK and hands out its manager. init()
 * stores a Context and calls doInit(); get() and getManager() behave the same, returning the SDK
 * manager after a successful initialisation and otherwise retrying doInit() and returning null.
 * Initialisation is skipped while the app settings read from PddStar disable ads or lack an app id
 * or name.
 */
package com.caltavia.publics.ap.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.util.PdtLog;

public class TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns without throwing; a null config or an exception leaves
     * it false so the next get() tries again.
     */
    private boolean sInit;

    public static TTAdManagerHolder one() {
        return instance;
    }

    public TTAdManager getManager(){
        if (!sInit) {
            doInit();
            // Returns null even when doInit() just succeeded, so callers see the manager only on a
            // following call.
            return null;
        }
        return TTAdSdk.getAdManager();
    }

    private static TTAdManagerHolder instance=new TTAdManagerHolder() ;

    public TTAdManager get() {
        if (!sInit) {
            doInit();
            return null;
        }
        return TTAdSdk.getAdManager();
    }

    private Context context = null;

    public void init(Context ctx){
        context=ctx;
        doInit();
    }

    public void doInit(){
        try {
            // Without a Context from init(), each get() call only logs here and returns null.
            if(context==null){
                PdtLog.d("Test>>"+context+">>>is null Context");
                return;
            }

            if (!sInit) {
                PdtLog.d("Test>>"+context);
                TTAdConfig ttAdConfig=buildConfig();
                if(ttAdConfig!=null){
                    TTAdSdk.init(context, ttAdConfig);

                    PdtLog.d("Test>>Tta初始化成功!");
                    sInit = true;
                }

            }
        }catch (Exception e){
            PdtLog.d("Test>>Tta初始化失败:"+e.getMessage());
        }

    }


    private TTAdConfig buildConfig() {


        // Returning null here keeps sInit false, so every later get() re-checks these settings.
        if (!PddStar.get().isad()) {
            PdtLog.d("isad False....");
            return null;
        }

        String appId=PddStar.get().gother(PddConst.APP_ID);
        String app_name=PddStar.get().gother(PddConst.APP_NAME);
        PdtLog.d("Test>>:"+appId+","+app_name);
        if (appId==null||appId.equals("")||app_name==null||app_name.equals("")) {
            System.out.println("A####9002");
            return null;
        }


        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(app_name)
                .titleBarTheme(1)  //落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();

    }

}
