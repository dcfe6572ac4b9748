/*
 * Holds the key names used in PddStar's JSON config and builds the server addresses it calls.
 * getInit and getNetStr each rebuild a prefix from Base64 constants whose bytes are XOR-ed with
 * two int keys, then append a third constant or a caller-given suffix. Any decoding or charset
 * failure returns an empty string instead of throwing.
 */
package com.caltavia.publics.ap;

import android.util.Base64;

public class PddConst {
	/**
	 * These keys are read from PddStar's config. PDD_APP_KEY, PDD_CHANNEL and UM_KEY also name
	 * manifest meta-data entries that are copied into it.
	 */
	public static final String PDD_IS_AD="is_ad";
	public static final String PDD_BANN_CODE="bann_code";
	public static final String PDD_INS_CODE="ins_code";
	public static final String PDD_INS_CODE_HP="xxl_code";
	public static final String PDD_FVIDEO_CODE="fvideo_code";
	public static final String PDD_IS_DEBUG="is_debug";
	public static final String KP_CODE="kp_code";
	public static final String INS_SJ="ins_sj";
	public static final String INS_MG_JG="ins_mg_jg";
	public static final String PDD_APP_KEY="pdd_key";
	public static final String PDD_CHANNEL="pdd_channel";
	public static final String UM_KEY="pdd_um_key";
	
	
	
	
	public static final String APP_ID="app_id";
	public static final String APP_NAME="app_name";
	public static final String IS_SHOW_PRIVACY="is_show_privacy";
	
	private static final String URL_STR_1="3sLCxoyZmdLX";
	private static final String URL_STR_2="mMaHhoaOgJjV2duMjo6Ojg==";
	private static final String URL_STR_3="mdfS39jfwpk=";
	private static final int saltCode=991;
	//加密的密钥
		private static int xorKey=105;
		
		
		
		//初始化地址.....
		public static String getInit() {
			try {
				return new StringBuffer().
						append(new String(xorBytes(Base64.decode(URL_STR_1, Base64.DEFAULT)),"utf-8")).
						append(new String(xorBytes(Base64.decode(URL_STR_2, Base64.DEFAULT)),"utf-8")).
						append(new String(xorBytes(Base64.decode(URL_STR_3, Base64.DEFAULT)),"utf-8")).
						toString();
			}catch(Exception e) {
				return "";
			}
			
		}
		/**
		 * Uses the same first two decoded segments as getInit, but appends name unchanged in place
		 * of the third.
		 */
		public static String getNetStr(String name) {
			try {
				return new StringBuffer().
						append(new String(xorBytes(Base64.decode(URL_STR_1, Base64.DEFAULT)),"utf-8")).
						append(new String(xorBytes(Base64.decode(URL_STR_2, Base64.DEFAULT)),"utf-8")).
						append(name).
						toString();
			}catch(Exception e) {
				return "";
			}
		}
		//异或解码.....
		private static byte[] xorBytes(byte[] byteConent) {
			int bl=byteConent.length;
			for(int i=0;i<bl;i++) {
				// The array is changed in place. Each int XOR is narrowed back to a byte, so only
				// the low eight bits of each key take effect.
				byteConent[i]^=xorKey;
				byteConent[i]^=saltCode;
			}
			return byteConent;
		}
	
		public static String getListApi() {
			return "http://api.example:8888/animChange/getList";
		}

	
}
