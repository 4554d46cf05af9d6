/*
 * Forwards each outgoing request to the owning DownloaderHttpClient's logger and prints the
 * request's text form when logging is enabled.
 */
package com.unity3d.plugin.downloader.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 请求拦截器：将发出的请求转交给外部类的监听对象。
 */
final class RequestInterceptor implements HttpRequestInterceptor {
	/** 外部类 */
	final DownloaderHttpClient owner;

	RequestInterceptor(DownloaderHttpClient outer) {
		this.owner = outer;
	}

	public final void process(HttpRequest request, HttpContext context) {
		// The logger is read from the owner on each call, so it may be set or cleared later.
		// Requests that are not HttpUriRequest are skipped.
		RequestLogger logger = owner.logger;
		if (logger != null) {
			if (RequestLogger.isLoggable(logger) && (request instanceof HttpUriRequest)) {
				RequestLogger.println(logger,
						DownloaderHttpClient.toText((HttpUriRequest) request));
			}
		}
	}
}
