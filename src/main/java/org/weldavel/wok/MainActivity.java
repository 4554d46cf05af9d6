/*
 * Starts the sign-in activity for a result as soon as it is created; when that activity returns
 * its success code, the token, expiry and user info extras are copied into fields and logged.
 */
package org.weldavel.wok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telmebex.sdk.AuthorizeActivity;

/**
 * 游戏主界面。启动时打开授权界面，并保存授权结果；通知点击后也回到这里。
 */
public class MainActivity extends Activity {
	/** 令牌 **/
	String mAccessToken;
	/** 令牌超时时间 **/
	String mExpires;
	/** 用户信息 **/
	String mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(this, AuthorizeActivity.class),
				AuthorizeActivity.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled sign-in, leaves the three fields unchanged.
		if (resultCode == AuthorizeActivity.RESULT_CODE) {
			mAccessToken = data.getStringExtra(AuthorizeActivity.ACCESS_TOKEN);
			mExpires = data.getStringExtra(AuthorizeActivity.EXPIRES);
			mUserInfo = data.getStringExtra(AuthorizeActivity.USER_INFO);
			Log.d("MainActivity", "token = " + mAccessToken + ", expires = "
					+ mExpires + ", user = " + mUserInfo);
		}
	}
}
