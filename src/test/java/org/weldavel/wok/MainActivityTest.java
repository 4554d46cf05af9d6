/*
 * Follows sign-in from end to end: MainActivity starts the sign-in activity for a result, a
 * callback page with a token in its fragment is fed to that activity's web client, and the result
 * it sets is handed back to MainActivity, whose fields are then checked.
 */
package org.weldavel.wok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.telmebex.sdk.AuthorizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void startsSignInAndKeepsItsResult() throws Exception {
		// Started first so that the user-info request the sign-in activity makes for the token
		// finds the local server.
		server = PassportServer.start(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AuthorizeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(AuthorizeActivity.REQUEST_CODE, started.requestCode);

		// Built from the recorded intent, so the sign-in activity starts exactly as MainActivity
		// asked.
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, started.intent).setup().get();
		WebView web = auth.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web,
				"https://passport.example/api/oauth2/test/oauth2_callback.php#access_token=tok42&expires=3600");
		// Polls for up to 500 × 10 ms = 5 s, because the sign-in activity finishes only after its
		// user-info request, not during the callback itself.
		for (int i = 0; i < 500 && !auth.isFinishing(); i++) {
			Thread.sleep(10);
		}
		ShadowActivity signIn = shadowOf(auth);
		assertTrue(auth.isFinishing());
		assertEquals(AuthorizeActivity.RESULT_CODE, signIn.getResultCode());

		// receiveResult hands the sign-in result code and intent to MainActivity as if the started
		// activity had returned.
		shadowOf(main).receiveResult(started.intent, signIn.getResultCode(), signIn.getResultIntent());
		assertEquals("tok42", main.mAccessToken);
		// The expiry stays the string from the fragment, "3600", not a number.
		assertEquals("3600", main.mExpires);
		// User info is the server's JSON for this token, so it contains the token echoed back.
		assertTrue(main.mUserInfo, main.mUserInfo.contains("\"access_token\":\"tok42\""));
	}
}
