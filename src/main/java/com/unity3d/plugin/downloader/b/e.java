package com.unity3d.plugin.downloader.b;

import android.util.Log;

/**
 * 请求监听对象：把请求写到日志。
 */
public class e {
	/** 日志标签 */
	final String tag;
	/** 日志级别 */
	final int level;

	public e(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	/** 该标签在该级别是否输出日志 */
	static boolean access$1500(e helper) {
		return Log.isLoggable(helper.tag, helper.level);
	}

	/** 写日志 */
	static void access$1300(e helper, String text) {
		Log.println(helper.level, helper.tag, text);
	}
}
