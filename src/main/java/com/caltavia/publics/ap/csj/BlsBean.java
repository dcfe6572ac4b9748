/*
 * Shows one banner-style express ad inside a container that the caller supplies. loadAd stores the
 * container, size, code and activity. When ads are switched on and an ad manager exists, it
 * creates the native loader and requests one ad. The load callback replaces any earlier ad object,
 * binds listeners and calls render. A successful render then swaps the rendered view into the
 * container. The last rendered view is kept so reShowView can put it back, and reload repeats the
 * request with the stored code and size. isShowAd, isEnd and endTime record whether a view is on
 * screen and when the user dismissed the ad.
 */
package com.caltavia.publics.ap.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.inter.InterBlans;
import com.caltavia.publics.util.PdtLog;

import java.util.List;

public class BlsBean implements InterBlans {
	private Activity mContext;
	private TTAdNative mTTAdNative;
	private RequestManager mRequestManager;
	/**
	 * Wall-clock milliseconds of the last load that got past the ad manager check; it is 0 before
	 * that and again after destroyed.
	 */
	private long initTime = 0L;
	/**
	 * The default size 600x60 is used only until loadAd overwrites it with its width and height.
	 */
	private float myWidth = 600;
	private float myHeight = 60;
	private String adcode = "";
	private ViewGroup containerObj = null;

	private TTNativeExpressAd mTTAd;
	private boolean mHasShowDownloadActive = false;

	/**
	 * The last view the ad rendered; it survives removeAllViews so reShowView can add it again.
	 */
	private View theView = null;

	private long endTime = 0L;
	/**
	 * Starts true, becomes false when a load begins, and becomes true again only through closeAd.
	 */
	private boolean isEnd = true;

	private boolean isShowAd = false;

	public long getInitTime() {
		return initTime;
	}

	@Override
	public void loadAd(Activity acObj, ViewGroup containerObj, String adCode, int widths, int height) {
		this.containerObj = containerObj;
		// The container is checked before the ad switch, so a null container returns before any
		// other field is touched.
		if (this.containerObj == null) {
			PdtLog.d("Bls无容器");
			return;
		}
		if (!PddStar.get().isad()) {
			PdtLog.d("Bls No Ad");
			return;
		}
		this.adcode = adCode;
		this.myHeight = height;
		this.myWidth = widths;
		this.mContext = acObj;
		PdtLog.d("Test>>Create>>,," + adCode + "," + myWidth + "," + myHeight);

		// A null or empty code stops here, after the size, code and activity have already been
		// stored.
		if (adCode == null || adCode.equals("")) {
			return;
		}

		try {
			// The flags are reset before the request so values from an earlier ad do not carry
			// over into this one.
			this.isShowAd = false;
			this.isEnd = false;
			this.endTime = 0L;
			TTAdManager ttAdManager = TTAdManagerHolder.one().get();
			if (ttAdManager == null) {
				return;
			}

			// The timestamp is set only once the manager is known to be non-null.
			initTime = System.currentTimeMillis();

			mRequestManager = Glide.with(mContext);
			//step3:创建TTAdNative对象，用于调用广告请求接口
			mTTAdNative = ttAdManager.createAdNative(mContext);

			ttAdManager.requestPermissionIfNecessary(mContext);
			//加载互动广告
			loadInteractionAd();
		} catch (Exception e) {
			PdtLog.d("Test>>BannerError:" + e.getMessage());
		}
	}

	@Override
	public void reload() {
		try {
			// Clears and hides the container so nothing stale shows until a new render succeeds
			// and addViews makes it visible again. It needs mTTAdNative from an earlier loadAd;
			// without it the exception is swallowed.
			removeAllViews();
			if (this.containerObj != null) {
				this.containerObj.setVisibility(View.GONE);
			}
			loadInteractionAd();
		} catch (Exception e) {
		}
	}

	@Override
	public void destroyed() {
		try {
			// initTime is zeroed outside the try, so it resets even if destroy throws.
			containerObj = null;
			if (null != mTTAd) {
				mTTAd.destroy();
			}
			mTTAd = null;
		} catch (Exception e) {

		}
		this.initTime = 0;
	}

	private void removeAllViews() {
		try {
			// Exceptions are swallowed, including a null container after destroyed, so callers can
			// call this without checking first.
			containerObj.removeAllViews();
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭广告
	 */
	public void closeAd() {
		removeAllViews();
		this.containerObj.setVisibility(View.GONE);
		// These values are read back through isEnds and getEndTime.
		this.isEnd = true;
		this.endTime = System.currentTimeMillis();
	}

	/**
	 * 将广告视图加入容器，传入null时使用上次的视图
	 */
	private void addViews(View v) {
		// A null argument keeps the previous view; for example, reShowView calls addViews(null) to
		// re-add theView.
		if (v != null) {
			theView = v;
		}
		if (containerObj.getVisibility() != View.VISIBLE) {
			containerObj.setVisibility(View.VISIBLE);
		}
		// isShowAd records whether a view was actually added, not just whether the container
		// became visible.
		if (theView != null) {
			containerObj.addView(theView);
			isShowAd = true;
		} else {
			isShowAd = false;
		}
	}

	@Override
	public void reShowView() {
		// With a stored view, the container is emptied and the view re-added; with none, the
		// container is only hidden.
		if (theView != null) {
			removeAllViews();
			addViews(null);
			PdtLog.d("Test>>ReShowView." + containerObj);
		} else {
			containerObj.setVisibility(View.GONE);
		}
	}

	/**
	 * 互动banner广告
	 */
	private void loadInteractionAd() {
		// Requests one ad at the size from loadAd; for example, loadAd(..., 600, 60) gives an
		// accepted express size of 600x60. The image size is fixed at 640x320.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(this.adcode)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(myWidth, myHeight)
				.setImageAcceptedSize(640, 320)
				.build();

		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				// Errors are only logged, so the flags stay as loadAd reset them (isShowAd false,
				// isEnd false).
				PdtLog.d("BlsError:" + code + ";" + message);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					return;
				}
				// The previous ad object is destroyed before being replaced, so only one is held
				// at a time; only the first ad in the list is used.
				if (mTTAd != null) {
					mTTAd.destroy();
					mTTAd = null;
				}
				mTTAd = ads.get(0);
				if (mTTAd == null) {
					return;
				}
				bindAdListener(mTTAd);
				// render returns at once; the result arrives later at onRenderSuccess or
				// onRenderFail below.
				mTTAd.render();
			}
		});
	}

	private void bindAdListener(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
			}

			@Override
			public void onAdShow(View view, int type) {

			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				PdtLog.d("BlsErr:" + code + "," + msg);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				try {
					// The container is emptied before adding, so a second render never stacks two
					// ad views.
					removeAllViews();
					addViews(view);
					PdtLog.d("Test>>Banner 渲染成功>>>");
				} catch (Exception e) {

				}
			}
		});

		//dislike设置
		bindDislike(ad, false);
		// A download listener is attached only to download-type ads.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}

		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				// Records that a download started; nothing here resets it.
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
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

	/**
	 * With customStyle, it builds its own dialog, which needs a non-empty list of filter words.
	 * Otherwise it uses the default callback, and this class only passes false. Either way,
	 * picking a reason calls closeAd.
	 */
	private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
		if (customStyle) {
			//使用自定义样式
			DislikeInfo dislikeInfo = ad.getDislikeInfo();
			// With no filter words there is nothing to list, so no dialog is attached.
			if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
				return;
			}
			final DislikeDialog dislikeDialog = new DislikeDialog(mContext, dislikeInfo);
			dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
				@Override
				public void onItemClick(FilterWord filterWord) {
					//用户选择不喜欢原因后，移除广告展示
					PdtLog.d("点击 " + filterWord.getName());
					closeAd();
				}
			});
			dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
				@Override
				public void onClick(PersonalizationPrompt personalizationPrompt) {

				}
			});
			ad.setDislikeDialog(dislikeDialog);
			return;
		}
		//使用默认模板中默认dislike弹出样式
		ad.setDislikeCallback(mContext, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value, boolean enforce) {
				// Choosing a dislike reason removes the view, hides the container and stamps
				// endTime through closeAd.
				PdtLog.d("点击 " + value);
				//用户选择不喜欢原因后，移除广告展示
				closeAd();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onShow() {

			}
		});
	}

	@Override
	public long getEndTime() {
		return this.endTime;
	}

	@Override
	public boolean isEnds() {
		return this.isEnd;
	}

	@Override
	public boolean isShowAd() {
		return this.isShowAd;
	}
}
