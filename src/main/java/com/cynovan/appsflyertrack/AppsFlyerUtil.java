/*
 * Thin static wrappers over AppsFlyerLib that set the developer key and currency code and track
 * events, each logging its arguments at verbose level under one tag.
 */
package com.cynovan.appsflyertrack;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerUtil {
	
	static String TAG = "AppsFlyer";
	
	public static void Init(Context context, String key) {
		
		AppsFlyerLib.setAppsFlyerKey(key);
		// The tracking call is sent only after the key has been set on the line above.
		AppsFlyerLib.sendTracking(context);
		
		Log.v(TAG, "Init " + key);
	}
	
	public static void SetCurrenceCode(String code) {
		AppsFlyerLib.setCurrencyCode(code);
		Log.v(TAG, "SetCurrencyCode " + code);
	}
	
	public static void Track(Context context, String eventName, String eventValue) {
		AppsFlyerLib.sendTrackingWithEvent(context, eventName, eventValue);
		Log.v(TAG, "Track " + " <eventName>-->" + eventName + " <eventValue>-->" + eventValue);
	}

}
