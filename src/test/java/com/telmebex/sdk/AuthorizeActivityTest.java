/*
 * Drives the sign-in activity under Robolectric, covering the first URL its web view loads, the
 * loading indicator around page loads, the back key walking web history, and httpPost's
 * body-or-null result against a local HTTPS server started before each test.
 */
package com.telmebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.weldavel.wok.R;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {
	private static final String ME = "https://passport.example/api/oauth2/me.php";
	private HttpServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; the start call also routes HTTPS traffic for
		// the fixed address in ME to this server.
		server = PassportServer.start(0);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void loadsAuthorizeUrlAndPageWithoutTokenGivesNoResult() {
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
		WebView web = auth.findViewById(R.id.webview);
		View progress = auth.findViewById(R.id.progress_loading);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://passport.example/api/oauth2/authorize.php?"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://passport.example/login.php", null);
		// Idling the main looper runs any work posted there, so the visibility check sees the
		// effect of the page callback.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, "http://passport.example/login.php");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		// A page whose URL carries no token must neither finish the activity nor set a result.
		assertFalse(auth.isFinishing());
		assertNull(shadowOf(auth).getResultIntent());
	}

	@Test
	public void backGoesBackInWebHistory() {
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
		WebView web = auth.findViewById(R.id.webview);
		shadowOf(web).setCanGoBack(true);
		// With web history available, the back key must be consumed (true) and turned into exactly
		// one goBack call.
		assertTrue(auth.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void httpPostGivesBodyOnlyOnOk() {
		assertTrue(AuthorizeActivity.httpPost(ME, "access_token=abc").contains("\"access_token\":\"abc\""));
		// An empty token makes the server answer 401, and for that httpPost returns null instead
		// of a body.
		assertNull(AuthorizeActivity.httpPost(ME, "access_token="));
	}
}
