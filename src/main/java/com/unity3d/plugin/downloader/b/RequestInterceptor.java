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
	final a owner;

	private RequestInterceptor(a outer) {
		this.owner = outer;
	}

	RequestInterceptor(a outer, byte unused) {
		this(outer);
	}

	public final void process(HttpRequest request, HttpContext context) {
		e helper = owner.f;
		if (helper != null) {
			if (e.access$1500(helper) && (request instanceof HttpUriRequest)) {
				e.access$1300(helper,
						a.access$1500((HttpUriRequest) request));
			}
		}
	}
}
