/*
 * Posts a notification for each broadcast, taking the id (0 if absent), ticker, title and text
 * from the extras and the drawable named app_icon as the icon.
 */
package org.weldavel.wok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 提醒闹钟到时后收到广播，发出通知。
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidNotification.addNotification(context,
				AndroidNotification.getResourceIdByName("app_icon"),
				intent.getIntExtra("ID", 0), intent.getStringExtra("tickerText"),
				intent.getStringExtra("title"), intent.getStringExtra("content"));
	}
}
