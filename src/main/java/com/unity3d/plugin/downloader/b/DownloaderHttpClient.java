/*
 * Sends HTTP requests through an Apache DefaultHttpClient that runs a RequestInterceptor on each
 * one; the interceptor is given this wrapper, so it can read whatever logger is set when a request
 * goes out.
 */
package com.unity3d.plugin.downloader.b;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载器的 HTTP 客户端：发出的请求经过请求拦截器。
 */
public class DownloaderHttpClient {
	/** HTTP 客户端 */
	final DefaultHttpClient client = new DefaultHttpClient();
	/** 请求监听对象，可为空 */
	RequestLogger logger;

	public DownloaderHttpClient() {
		client.addRequestInterceptor(new RequestInterceptor(this));
	}

	/** 执行请求 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/** 请求的文本：方法、地址和各个请求头 */
	static String toText(HttpUriRequest request) {
		// Example: a GET with one Host header gives the method, a space and the URI, then a
		// newline and "Host: value"; a request with no headers gives only that first line.
		StringBuilder text = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
		for (Header header : request.getAllHeaders()) {
			text.append('\n').append(header.getName()).append(": ").append(header.getValue());
		}
		return text.toString();
	}
}
