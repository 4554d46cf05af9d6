/*
 * Sends a real GET through DownloaderHttpClient to a loopback server and reads Robolectric's log:
 * a logger whose level is loggable for its tag records the request exactly once, while no logger,
 * or a level that is not loggable, records nothing.
 */
package com.unity3d.plugin.downloader.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RequestInterceptorTest {
	private HttpServer server;
	private final DownloaderHttpClient client = new DownloaderHttpClient();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Length 2 matches the two bytes written next, so the client reads exactly "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private List<ShadowLog.LogItem> fetch(RequestLogger logger) throws Exception {
		// The shared client's logger is replaced just before each request, so every fetch runs
		// with the logger it was given.
		client.logger = logger;
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/obb/main.obb";
		assertEquals("ok", EntityUtils.toString(client.execute(new HttpGet(url)).getEntity()));
		return ShadowLog.getLogsForTag("Downloader");
	}

	@Test
	public void enabledLoggerLogsEachRequest() throws Exception {
		// Makes DEBUG and above loggable for this tag, so the logger's isLoggable check passes.
		ShadowLog.setLoggable("Downloader", Log.DEBUG);
		List<ShadowLog.LogItem> logged = fetch(new RequestLogger("Downloader", Log.DEBUG));
		assertEquals(1, logged.size());
		assertEquals(Log.DEBUG, logged.get(0).type);
		// The logged request line shows only the path, followed by the Host header the client
		// added.
		assertTrue(logged.get(0).msg, logged.get(0).msg.startsWith("GET /obb/main.obb\nHost: 127.0.0.1:"));
	}

	@Test
	public void noLoggerOrDisabledLoggerLogsNothing() throws Exception {
		assertEquals(0, fetch(null).size());
		// Nothing here marks VERBOSE as loggable for this tag, so even with a logger set no line
		// is written.
		assertEquals(0, fetch(new RequestLogger("Downloader", Log.VERBOSE)).size());
	}
}
