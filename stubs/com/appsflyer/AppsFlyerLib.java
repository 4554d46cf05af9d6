/*
 * Tracking calls here only log, while the real SDK sends network requests.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * 替身：广告追踪 SDK 不在此重建。只有 AppsFlyerUtil 调用的四个静态方法，
 * 保存 key 和货币代码，并把每次追踪写到日志里。
 */
public class AppsFlyerLib {

	static final String TAG = "AppsFlyerLib";
	/** 应用 key **/
	private static String sKey;
	/** 货币代码 **/
	private static String sCurrency;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void setCurrencyCode(String code) {
		sCurrency = code;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "install key=" + sKey + " package=" + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event key=" + sKey + " currency=" + sCurrency + " " + eventName + "=" + eventValue);
	}
}
