/*
 * Keeps a single shared JSON config that drives ad and analytics setup. initLoadCache loads the
 * config once from an XOR-ed local file and drops it if it carries is_debug=1. It then overlays
 * manifest meta-data. Once the zqt-minute interval since lreqt has passed, it POSTs app details to
 * a remote address, merges the decoded reply and saves the result. When is_ad is set it starts the
 * ad initializer by reflection. Getters read from this config, and the ad factory methods return
 * null when ads are off or a class cannot be created.
 */
package com.caltavia.publics.ap;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.caltavia.publics.ap.inter.InitCallBack;
import com.caltavia.publics.ap.inter.InterAdInit;
import com.caltavia.publics.ap.inter.InterBlans;
import com.caltavia.publics.ap.inter.InterFullVideo;
import com.caltavia.publics.ap.inter.InterKp;
import com.caltavia.publics.http.HttpUtil;
import com.caltavia.publics.util.JsonUtil;
import com.caltavia.publics.util.PdtLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Iterator;

import org.json.JSONObject;

public class PddStar {
	//单例
	private static PddStar pddStar=new PddStar();
	//app
	private Application mApplication;
	public static PddStar get() {
		return pddStar;
	}
	//配置文件的单例.
	private JSONObject config=null;
	//配置文件名.
	private String configFileName="pdt.zd";
	//调试模式
	private boolean isDebug=false;
	//配置广告对象.
	private InterAdInit csjAd=null;
	private InterAdInit gdtAd=null;//广点通的
	/**
	 * Setting mApplication first makes initLoadCache start ads with the Application rather than
	 * the given context.
	 */
	public void setApps(Application app) {
		mApplication=app;
		
		initLoadCache(mApplication);
		//读取缓存，初始化配置文件....
	}
	//把网络初始化、本地初始化、初始穿山甲，都在子线程中进行，此处只抛到工作队列即可...
	public void start(final Context context,final InitCallBack initCallBack) {	
		// initLoadCache may block on the network request, so it runs on a new thread. The callback
		// also runs on that thread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					//先执行本地初始化.....
					initLoadCache(context);	
				}catch(Exception ex) {}
				//回调通知界面重新初始化....
				if(initCallBack!=null)
					initCallBack.initBack(isad());
			}
			
		}).start();
	}
	
	/**
	 * 初始化本地的缓存.....
	 * 网络回调参数保存....
	 * @param context
	 */
	public void initLoadCache(Context context) {
			if(config==null) {
				try {
					byte[] oby=PddUtil.read(context, configFileName);
					// Files of five bytes or fewer are ignored, which leaves config empty.
					if(oby.length>5) {
						String cont=new String(oby);
						config=new JSONObject(cont);
						PdtLog.d("loadf1:"+config.toString());
					}
				}catch(Exception ex) {}
				
				if(config==null) {
					config=new JSONObject();
				}else {
					//是不是调试了，是调试的话，重新赋值，整个结构都不要了....
					if(JsonUtil.getString(config, PddConst.PDD_IS_DEBUG, "").equals("1"))
						config=new JSONObject();
				}
			}
			
			
		
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// get().toString() also accepts a non-string app key, while getString returns null for
			// non-string values. Any exception, such as a missing app key, skips all three copies.
			String appid = applicationInfo.metaData.get(PddConst.PDD_APP_KEY).toString();
			String channel = applicationInfo.metaData.getString(PddConst.PDD_CHANNEL);
			String umkey=applicationInfo.metaData.getString(PddConst.UM_KEY);
			
			PdtLog.d(appid+","+channel+","+umkey);
			JsonUtil.setObj(config, PddConst.PDD_APP_KEY, appid);
			JsonUtil.setObj(config, PddConst.PDD_CHANNEL, channel);
			JsonUtil.setObj(config, PddConst.UM_KEY, umkey);
			
		}catch(Exception ex) {}
		//上次访问时间
		
		try {
			PdtLog.d("Test>>ainit....最后访问时间:"+JsonUtil.getLong(config, "lreqt", 0L));
		}catch(Exception ex) {}
		// With the default zqt of 30 the threshold is 30*60*1000 = 1,800,000 ms. On a first run
		// lreqt is 0, so a refresh happens. lreqt advances only after a successful fetch, but the
		// config is saved either way.
		if( (System.currentTimeMillis()-JsonUtil.getLong(config, "lreqt", 0L) ) > ( JsonUtil.getInt(config, "zqt", 30)*60*1000)) {
			if(getNet(context))
				JsonUtil.setObj(config, "lreqt", System.currentTimeMillis());
			//存储......
			save(context);
		}
		
		//启动广告初始化...
		if(isad())
			if(mApplication!=null) 
				initAd(mApplication);
			else
				initAd(context);

	}
	//初始um
	public void initUm(Context context,String channelId) {
		try {
			// Reads the UM key and channel from config and passes channelId as the last argument.
			// The result is recorded under umstatus as t or f.
			UMConfigure.init(context, JsonUtil.getString(config, PddConst.UM_KEY, ""), JsonUtil.getString(config, PddConst.PDD_CHANNEL, ""), UMConfigure.DEVICE_TYPE_PHONE, channelId);
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
			PdtLog.d("init um!");
			set("umstatus","t");
		}catch(Exception ex) {
			set("umstatus","f");
			PdtLog.d("um Error:"+ex.getMessage());
		}
	}
	
	public  void save(Context context) {
		try {
			// The whole config is serialized as UTF-8. PddUtil.save XORs the bytes before writing
			// them.
			boolean r=PddUtil.save(context, configFileName, config.toString().getBytes("utf-8"));
			PdtLog.d("Save>>>"+configFileName+">>"+r);
		}catch(Exception ex) {
			PdtLog.d("Save>>>"+configFileName+">>"+ex.getMessage());
		}
	}
	
	
	
	private boolean getNet(Context context) {
		// Stores the package name so that buildParams can send it.
		try {
			set("pgname", context.getPackageName());
		}catch(Exception ex) {}
		//初始化......获取数据....
		try {
			HttpUtil http=HttpUtil.get();
			byte[] mbyte=http.getNetBytes(PddConst.getInit(), "POST", buildParams(context), null, 60);
			
			// Replies shorter than five bytes count as failure. If Base64 decoding fails the raw
			// bytes are kept. The bytes are then XOR-ed with adInt and parsed as JSON.
			if(mbyte!=null && mbyte.length>=5) {
				try {
				mbyte=Base64.decode(mbyte, Base64.DEFAULT);
				}catch(Exception ex) {
					PdtLog.d(ex.getMessage());
				}
				for(int i=0;i<mbyte.length;i++)
					mbyte[i]=(byte)(mbyte[i]^PddUtil.adInt());
				JSONObject json=new JSONObject(new String(mbyte,"utf-8"));
				
				Iterator<String> keys=json.keys();
				while(keys.hasNext()) {
					try {
						// Every reply key except entime is copied in as a string. It overrides the
						// local and manifest values with the same name.
						String ok=keys.next();
						String os=JsonUtil.getString(json, ok, "");
						if(ok.equals("entime")) continue;
						JsonUtil.setObj(config, ok, os);
						PdtLog.d("Test>>httpset "+ok+"="+os);
					}catch(Exception ex) {
						PdtLog.d("JxError:"+ex.getMessage());
					}
					
				}
				// Returns true once parsing succeeds, even if some keys failed to copy.
				return true;
				
			}
		
		}catch(Exception ex) {}
		return false;
	}
	
	private String buildParams(Context context) {
		StringBuffer sb=new StringBuffer();
		// brand comes from config, so it is empty unless a reply or a set call has stored it.
		sb.append("&t=").append(System.currentTimeMillis())
		.append("&channel=").append(JsonUtil.getString(config, PddConst.PDD_CHANNEL, ""))
		.append("&appid=").append(JsonUtil.getString(config, PddConst.PDD_APP_KEY, ""))
		.append("&brand=").append(JsonUtil.getString(config, "brand", ""))
		.append("&pgname=").append(JsonUtil.getString(config, "pgname", ""))
		.append("&pd=").append(PddUtil.adInt());
		return sb.toString();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	

	public boolean isad() {
		String ad=JsonUtil.getString(config, PddConst.PDD_IS_AD, "");
		// Only "1" or "true" turns ads on. Any other value or a missing key means off.
		if(ad.equals("1") || ad.equals("true")) return true;
		return false;
	}
	public boolean isDebug() {
		// setdb forces true in memory only. A stored is_debug=1 also makes initLoadCache discard
		// the loaded file contents.
		if(this.isDebug) return true;
		try {
			if(JsonUtil.getString(config, PddConst.PDD_IS_DEBUG, "").equals("1")) return true;
		}catch(Exception ex) {}
		return false;
	}
	
	public void setdb() {
		this.isDebug=true;
	}

	public String gother(String key) {
		return JsonUtil.getString(config, key, "");
	}
	public void set(String key,String value) {
		try {
		// Skips null or empty keys and null values. Changes last only in memory until save runs.
		if(key!=null && !key.equals("") )
			if(value!=null)
				config.put(key, value);
		}catch(Exception ex) {}
	}
	
	public int fid(){
		return JsonUtil.getInt(config, "fid", 0);
	}
	
	
	
	public int gint(String key, int defaultVal) {
		return JsonUtil.getInt(config, key, defaultVal);
	}
	//========these is ad.............
	//初始化广告方法.......
	public void initAd(Context context) {
		try {
			//穿山甲......
			csjAd=(InterAdInit)Class.forName("com.caltavia.publics.ap.csj.InitBean").newInstance();
			csjAd.init(context);
		}catch(Exception ex) {
			PdtLog.d("失败:"+ex.getMessage());
		}
	}
	//横幅
	public InterBlans getCsjBls() {
		try {
			if(!isad()) return null;
			// Each call creates a new instance and returns null when ads are off or creation
			// fails.
			return (InterBlans)Class.forName("com.caltavia.publics.ap.csj.BlsBean").newInstance();
		}catch(Exception ex) {
			PdtLog.d("失败:"+ex.getMessage());
			return null;
		}
	}
	//全屏视频
	public InterFullVideo getVideo() {
		try {
			if(!isad()) return null;
			return (InterFullVideo)Class.forName("com.caltavia.publics.ap.csj.FullVideoBean").newInstance();
		}catch(Exception ex) {
			PdtLog.d("失败:"+ex.getMessage());
			return null;
		}
	}
	//开屏
	public InterKp getKp() {
		try {
			if(!isad()) return null;
			// Follows the same pattern as getCsjBls and getVideo, with a different class name.
			return (InterKp)Class.forName("com.caltavia.publics.ap.csj.KpBean").newInstance();
		}catch(Exception ex) {
			PdtLog.d("失败:"+ex.getMessage());
			return null;
		}
	}
	
	
}
