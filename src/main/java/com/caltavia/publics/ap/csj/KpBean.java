/*
 * Shows a splash ad in a given container and tells the caller through InterKpNext when to move on.
 * loadKp checks its three arguments and initializes the shared ad manager if it is missing. It
 * then requests a splash ad with a 5000 ms timeout. Each exit path calls goToMainActivity with its
 * own code: 1 for no manager, 2 for a load error, 3 for a timeout, 4 for a null ad, 5 when the
 * view cannot be attached, 6 for a skip and 7 when the countdown ends. setShowAd is called only
 * when the view is actually added.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.inter.InterKp;
import com.caltavia.publics.ap.inter.InterKpNext;
import com.caltavia.publics.util.PdtLog;

public class KpBean implements InterKp {
	private TTAdNative mTTAdNative;
	private ViewGroup mSplashContainer;
	private InterKpNext mKpNextInter;
	private Activity mActivity;
	//开屏广告加载超时时间,单位ms
	private static final int AD_TIME_OUT = 5000;

	@Override
	public void loadKp(Activity ac, ViewGroup myAdView, InterKpNext nextInter) throws Exception {
		try {
			//动态获取参数
			mActivity = ac;
			mSplashContainer = myAdView;
			mKpNextInter = nextInter;
			// A null argument throws to the caller instead of calling goToMainActivity, since the
			// callback itself may be the null one.
			if (mActivity == null || mKpNextInter == null || mSplashContainer == null) {
				throw new Exception("NULL");
			}
			TTAdManager ttAdManager = TTAdManagerHolder.one().get();
			// If the manager is missing, it is initialized with the activity and fetched once
			// more; if it is still null, code 1 skips the ad.
			if (ttAdManager == null) {
				TTAdManagerHolder.one().init(mActivity);
				ttAdManager = TTAdManagerHolder.one().get();
			}
			if (ttAdManager == null) {
				nextInter.goToMainActivity(1);
				return;
			}
			mTTAdNative = ttAdManager.createAdNative(mActivity);
			loadSplashAd();
		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers see the same failure as the null
			// check.
			throw e;
		}
	}

	private void loadSplashAd() {
		//获取代码位ID
		String myCodeID = PddStar.get().gother(PddConst.KP_CODE);
		PdtLog.d("准备加载KP=" + myCodeID);
		//step4:创建广告请求参数AdSlot,具体参数含义参考文档
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(myCodeID)
				.setImageAcceptedSize(1080, 1920)
				.build();
		//step5:请求广告,调用开屏广告异步请求接口,对请求回调的广告作渲染处理
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				PdtLog.d("加载广告失败:" + message);
				mKpNextInter.goToMainActivity(2);
			}

			@Override
			public void onTimeout() {
				mKpNextInter.goToMainActivity(3);
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				if (ad == null) {
					mKpNextInter.goToMainActivity(4);
					return;
				}
				//获取SplashView
				View view = ad.getSplashView();
				// The view is attached only when it exists and the activity is not finishing;
				// otherwise the caller moves on with code 5.
				if (view != null && mSplashContainer != null && !mActivity.isFinishing()) {
					mKpNextInter.setShowAd();
					mSplashContainer.removeAllViews();
					//把SplashView添加到ViewGroup中
					mSplashContainer.addView(view);
				} else {
					mKpNextInter.goToMainActivity(5);
				}
				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
					}

					@Override
					public void onAdShow(View view, int type) {
					}

					@Override
					public void onAdSkip() {
						mKpNextInter.goToMainActivity(6);
					}

					@Override
					public void onAdTimeOver() {
						mKpNextInter.goToMainActivity(7);
					}
				});
				if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						// Per-listener flag that records the first active download; nothing reads
						// it here.
						boolean hasShow = false;

						@Override
						public void onIdle() {

						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!hasShow) {
								hasShow = true;
							}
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
				}
			}
		}, AD_TIME_OUT);
	}
}
