/*
 * Loads a full-screen video ad, shows it once it is cached, and reports the result to an AsyncTask
 * that the caller supplies. setActivity must come first: it resets videoStatus to 0 and stores the
 * activity, task and argument array. loadAd sets status 1 and returns when ads are off or no code
 * is configured; otherwise it requests an ad. After the ad is shown, a background thread polls
 * videoStatus every 10 ms until the close callback sets it to 2, then runExec runs the task with
 * true. A load error runs it with false instead. runExec then drops the task, activity and
 * arguments, so each setActivity call can fire the task at most once.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;
import android.os.AsyncTask;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.inter.InterFullVideo;
import com.caltavia.publics.util.PdtLog;

public class FullVideoBean implements InterFullVideo {
	private Activity mContext;
	private TTAdNative mTTAdNative;
	private TTFullScreenVideoAd mTTFullScreenVideoAd;
	/**
	 * Becomes true only when the video is cached; showAd will not play the ad without it.
	 */
	private boolean mIsLoaded = false;
	private boolean mHasShowDownloadActive = false;

	//状态，0-初始化，1-未开启，2-关闭
	private volatile int videoStatus = 0;

	private AsyncTask asyncTask;
	private Object[] objects;

	@Override
	public void setActivity(Activity mContext, AsyncTask asyncTask, Object... objects) {
		videoStatus = 0;
		this.mContext = mContext;
		this.asyncTask = asyncTask;
		this.objects = objects;
	}

	public int getVideoStatus() {
		return this.videoStatus;
	}

	@Override
	public void loadAd() {
		// Either an ad switch that is off or an empty configured code marks status 1 and returns
		// without running the task.
		if (!PddStar.get().isad() || PddStar.get().gother(PddConst.PDD_FVIDEO_CODE).equals("")) {
			videoStatus = 1;
			return;
		}

		TTAdManager ttAdManager = TTAdManagerHolder.one().get();
		//一次性获得权限
		ttAdManager.requestPermissionIfNecessary(mContext);
		//step3:创建TTAdNative对象,用于调用广告请求接口
		mTTAdNative = ttAdManager.createAdNative(mContext.getApplicationContext());

		PdtLog.d("Use:" + PddStar.get().gother(PddConst.PDD_FVIDEO_CODE));
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(PddStar.get().gother(PddConst.PDD_FVIDEO_CODE))
				.setSupportDeepLink(true)
				.setOrientation(2)
				.build();

		mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

			@Override
			public void onError(int code, String message) {
				PdtLog.d("加载视频广告失败: " + code + ", " + message);
				videoStatus = 1;
				// The error path marks status 1 and runs the task with false as its first
				// argument.
				runExec(false);
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				mTTFullScreenVideoAd = ad;
				// The load callback only attaches listeners; mIsLoaded stays false until the
				// cached callback, so showAd never plays an uncached video.
				mIsLoaded = false;
				mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

					@Override
					public void onAdShow() {
						PdtLog.d("Callback --> FullVideoAd show");
					}

					@Override
					public void onAdVideoBarClick() {
						PdtLog.d("Callback --> FullVideoAd bar click");
					}

					@Override
					public void onAdClose() {
						PdtLog.d("Callback --> FullVideoAd 关闭");
						// Status 2 is the value the waiting thread in showAd polls for.
						videoStatus = 2;
					}

					@Override
					public void onVideoComplete() {
						PdtLog.d("Callback --> FullVideoAd complete");
					}

					@Override
					public void onSkippedVideo() {
						PdtLog.d("Callback --> FullVideoAd skipped");
					}
				});
				ad.setDownloadListener(new TTAppDownloadListener() {
					@Override
					public void onIdle() {
						mHasShowDownloadActive = false;
					}

					@Override
					public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						PdtLog.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName
								+ ",appName=" + appName);
						if (!mHasShowDownloadActive) {
							mHasShowDownloadActive = true;
						}
					}

					@Override
					public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
						PdtLog.d("onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName
								+ ",appName=" + appName);
					}

					@Override
					public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
						PdtLog.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName
								+ ",appName=" + appName);
					}

					@Override
					public void onDownloadFinished(long totalBytes, String fileName, String appName) {
						PdtLog.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
					}

					@Override
					public void onInstalled(String fileName, String appName) {
						PdtLog.d("onInstalled==,fileName=" + fileName + ",appName=" + appName);
					}
				});
			}

			@Override
			public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
				mTTFullScreenVideoAd = ad;
				mIsLoaded = true;
				// Playback starts as soon as the video is cached, so the caller never calls showAd
				// itself.
				showAd();
			}

			@Override
			public void onFullScreenVideoCached() {
			}
		});
	}

	public void onDestroy() {
		if (mTTFullScreenVideoAd != null) {
			mTTFullScreenVideoAd = null;
		}
	}

	public void showAd() {
		if (mTTFullScreenVideoAd != null && mIsLoaded) {
			//step6:在获取到广告后展示
			mTTFullScreenVideoAd.showFullScreenVideoAd(mContext, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			// The reference is cleared right after showing, so another showAd call finds null and
			// does nothing. The listeners attached earlier still deliver onAdClose.
			mTTFullScreenVideoAd = null;
			//等待广告关闭后执行回调
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends only on status 2, which is set only by onAdClose.
					while (videoStatus != 2) {
						try {
							Thread.sleep(10);
						} catch (Exception ex) {

						}
					}
					runExec(true);
				}
			}).start();
		}
	}

	/**
	 * 执行回调
	 */
	private void runExec(boolean isok) {
		try {
			if (asyncTask != null) {
				// The first element of the caller's array is overwritten with the result. An empty
				// array throws here, the exception is swallowed, and the task is not run.
				objects[0] = isok;
				asyncTask.execute(objects);
			}
		} catch (Exception e) {
		}
		try {
			// The fields are cleared in a separate try, so they are dropped even if execute
			// throws.
			asyncTask = null;
			mContext = null;
			objects = null;
		} catch (Exception ex) {
		}
	}
}
