/*
 * Runs an OAuth2 implicit-grant login in a WebView. It loads the authorize page and watches each
 * finished page URL for an access_token. Once a token appears, a background thread posts it to the
 * user-info endpoint. The token, its expiry and the raw user-info response go back to the caller
 * through setResult with RESULT_CODE and the ACCESS_TOKEN, EXPIRES and USER_INFO extra keys, and
 * then the activity finishes. A Handler shows and hides the progress bar as pages start and finish
 * loading.
 */
package com.telmebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 授权界面。用户登录后的界面提供用户信息。
 *
 */
public class AuthorizeActivity extends Activity {
	/** 请求码 **/
	public static final int REQUEST_CODE = 121212;
	/** 结果码 **/
	public static final int RESULT_CODE = 12121212;
	/** 接口令牌 **/
	public static final String ACCESS_TOKEN = "access_token";
	/** 接口令牌超时时间 **/
	public static final String EXPIRES = "expires";
	/** 用户信息 **/
	public static final String USER_INFO = "user_info";
	/** 授权URL **/
	private final static String URL_AUTHORIZE = "https://passport.example/api/oauth2/authorize.php"
			+ "?client_id=2"
			+ "&redirect_uri=https%3A%2F%2Fpassport.example%2Fapi%2Foauth2%2Ftest%2Foauth2_callback.php"
			+ "&response_type=token" + "&scope=basic%2Cemail";
	/** 接口地址 **/
	private final static String URL_GET_USERINFO = "https://passport.example/api/oauth2/me.php";
	/** 进度条显示 **/
	private final static int MS_PROGRESS_SHOW = 1;
	/** 进度条消失 **/
	private final static int MS_PROGRESS_GONE = 2;
	/** web页面 **/
	private WebView mWebView;
	/** 等待进度条 **/
	private ProgressBar mProgressBar;
	/** 令牌 **/
	private String mAccessToken = null;
	/** 令牌超时时间 **/
	private String mExpires = null;
	/** 用户信息 **/
	private String mUserInfo = null;

	/**
	 * 请求超时毫秒数
	 **/
	private static final int TIME_OUT = 30000;
	/** 字符集 **/
	private static final String CHARTSET = "UTF-8";
	/** POST **/
	private static final String METHOD_POST = "POST";
	/** Buffer大小 **/
	private static final int BUFFER = 8192;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view IDs are resolved by name at runtime through getId rather than
		// through generated constants.
		setContentView(getId(getResources(), "layout", "authorize_layout"));
		mProgressBar = findViewById(getId(getResources(), "id",
				"progress_loading"));
		mWebView = findViewById(getId(getResources(), "id", "webview"));
		mWebView.requestFocus();
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("AuthorizeActivity", "onPageStarted() url = " + url);
				// Progress changes go through mHandler as messages. That Handler is created with
				// the activity, so handleMessage runs on the main thread's looper.
				mHandler.sendEmptyMessage(MS_PROGRESS_SHOW);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page is checked for a token. Once one has been captured,
				// resolveResult returns at once, so later pages do not start a second lookup.
				resolveResult(url);
				mHandler.sendEmptyMessage(MS_PROGRESS_GONE);
				Log.d("AuthorizeActivity", "onPageFinished() url = " + url);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				Log.d("AuthorizeActivity", "shouldOverrideUrlLoading() url = "
						+ url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
		// Loading begins at the authorize URL. The redirect after login carries the token that
		// onPageFinished picks up.
		mWebView.loadUrl(URL_AUTHORIZE);
		Log.d("AuthorizeActivity", "URL = " + URL_AUTHORIZE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private int getId(Resources res, String type, String name) {
		// getIdentifier searches this app's package and returns 0 for a name that is absent from
		// the given type.
		return res.getIdentifier(name, type, getPackageName());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MS_PROGRESS_SHOW and MS_PROGRESS_GONE are the only handled codes, and any other what
			// value is ignored. The null checks cover a layout without a view named
			// progress_loading.
			switch (msg.what) {
			case MS_PROGRESS_SHOW:
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			case MS_PROGRESS_GONE:
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 解析授权结果
	 */
	private void resolveResult(String url) {
		if (mAccessToken != null) {
			return;
		}
		String tokenKey = "access_token=";
		String expiresKey = "&expires=";
		if (!TextUtils.isEmpty(url) && url.indexOf(tokenKey) > -1) {
			// Loading stops so that the redirect page is not rendered further once its token is
			// read.
			mWebView.stopLoading();
			// The token runs from after "access_token=" up to "&expires=", and the expiry runs to
			// the end of the URL, so both are expected in that order. Example:
			// "...#access_token=abc123&expires=3600" gives token "abc123" and expiry "3600".
			int start = url.indexOf(tokenKey) + tokenKey.length();
			mAccessToken = url.substring(start, url.indexOf(expiresKey));
			start = url.indexOf(expiresKey) + expiresKey.length();
			mExpires = url.substring(start, url.length());
			// The user-info request is network I/O, so it runs on a new thread. back() is called
			// from that thread once the response, or null, is in.
			new Thread() {
				public void run() {
					// The body sent is "access_token=" followed by the token, posted as a single
					// form field.
					mUserInfo = httpPost(URL_GET_USERINFO, tokenKey + mAccessToken);
					back();
				}
			}.start();
		}
	}

	private void back() {
		// The extras use the public key constants so the caller can read them back. mUserInfo may
		// be null when the request threw or did not return 200.
		Intent intent = new Intent();
		intent.putExtra(ACCESS_TOKEN, mAccessToken);
		intent.putExtra(EXPIRES, mExpires);
		intent.putExtra(USER_INFO, mUserInfo);
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * http post
	 */
	public static String httpPost(String url, String params) {
		// Returns the response body only for HTTP 200. Any other status, or any exception, yields
		// null, and an exception's stack trace is printed.
		HttpURLConnection conn = null;
		InputStream is = null;
		String response = null;
		DataOutputStream dos = null;
		// The body is encoded with the platform default charset, and its byte length is sent as
		// Content-Length.
		final byte[] data = params.getBytes();
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(METHOD_POST);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", CHARTSET);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();
			// Reading the status code completes the request before the body is read.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				response = getResponse(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection and both streams are closed in finally, whether or not the request
			// succeeded.
			conn.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	private static String getResponse(InputStream is) throws IOException {
		// Reads in 8192-byte chunks until read returns -1, then decodes all bytes with the
		// platform default charset. An empty body gives an empty string.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		if (baos != null) {
			baos.close();
		}
		return new String(data);
	}
}
