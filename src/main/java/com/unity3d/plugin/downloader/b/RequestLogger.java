/*
 * Pairs a log tag with a level; its static helpers ask Android whether that tag logs at that level
 * and write text with both.
 */
package com.unity3d.plugin.downloader.b;

import android.util.Log;

/**
 * 请求监听对象：把请求写到日志。
 */
public class RequestLogger {
	/** 日志标签 */
	final String tag;
	/** 日志级别 */
	final int level;

	public RequestLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	/** 该标签在该级别是否输出日志 */
	static boolean isLoggable(RequestLogger logger) {
		return Log.isLoggable(logger.tag, logger.level);
	}

	/** 写日志 */
	static void println(RequestLogger logger, String text) {
		Log.println(logger.level, logger.tag, text);
	}
}
