/*
 * Exercises the reminder scheduling and notification posting in AndroidNotification through
 * Robolectric's alarm and notification managers: scheduled alarms are read back for type, interval
 * and trigger time, and a fired alarm's broadcast is followed through NotificationReceiver to the
 * posted notification and its tap target.
 */
package org.weldavel.wok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void dailyReminderPastTodayLandsTomorrowAndCancels() {
		// Midnight today (0:00:00) is already past, so the first trigger must fall on tomorrow's
		// date at hour 0 and then repeat daily.
		AndroidNotification.setReminderByDay(app, true, true, 0, 0, 0, 7, "tick", "title", "content");
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.triggerAtTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, when.get(Calendar.HOUR_OF_DAY));
		// The alarm's PendingIntent must target NotificationReceiver, which turns the broadcast
		// into the notification.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

		// The same call with the first flag false removes the alarm scheduled above, leaving none.
		AndroidNotification.setReminderByDay(app, false, true, 0, 0, 0, 7, "tick", "title", "content");
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void weeklyReminderLandsOnItsDayWithinAWeek() {
		int first = Calendar.getInstance().getFirstDayOfWeek();
		assertWeekly(first, 0);
		// Probes both ends of the week: its first day at hour 0 and its last day at hour 23. With
		// Sunday (1) first, (1+5)%7+1 = 7, Saturday; with Monday (2) first, (2+5)%7+1 = 1, Sunday.
		assertWeekly((first + 5) % 7 + 1, 23);
	}

	private void assertWeekly(int day, int hour) {
		long now = System.currentTimeMillis();
		// The day of week and hour come right after the two flags; minute and second stay 0.
		AndroidNotification.setReminderByWeek(app, true, true, day, hour, 0, 0, 9, "t", "t", "c");
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
		assertEquals(day, when.get(Calendar.DAY_OF_WEEK));
		assertEquals(hour, when.get(Calendar.HOUR_OF_DAY));
		// The trigger must lie strictly in the future and no more than one week ahead, whatever
		// today is.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY * 7);
	}

	@Test
	public void firedReminderPostsNotificationWithAppIcon() throws Exception {
		AndroidNotification.setReminderByDay(app, true, false, 0, 0, 0, 5, "tick", "Dinner", "Cook now");
		// send() fires the PendingIntent as the alarm would, and idling the main looper delivers
		// the broadcast to NotificationReceiver.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The reminder's id 5 becomes the notification id, so it reached the receiver through the
		// ID extra.
		Notification n = shadowOf(nm).getNotification(5);
		assertEquals(R.drawable.app_icon, n.icon);
		assertEquals("tick", n.tickerText);
		assertEquals("Dinner", shadowOf(n).getContentTitle());
		assertEquals("Cook now", shadowOf(n).getContentText());
	}

	@Test
	public void notificationTapOpensMainActivity() {
		AndroidNotification.addNotification(app, R.drawable.app_icon, 3, "tick", "title", "content");
		Notification n = shadowOf(nm).getNotification(3);
		// The notification must clear itself when tapped and play the default sound.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void drawableIdByName() {
		assertEquals(R.drawable.app_icon, AndroidNotification.getResourceIdByName("app_icon"));
		// An unknown name gives 0 instead of an exception.
		assertEquals(0, AndroidNotification.getResourceIdByName("no_such_icon"));
	}
}
