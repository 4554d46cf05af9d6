/*
 * Schedules and posts local notifications. The two reminder methods register AlarmManager alarms
 * that broadcast to NotificationReceiver, carrying the ID, ticker, title and content as extras.
 * Alarms are keyed by ID, so a later call with the same ID replaces or cancels the earlier alarm.
 * addNotification builds a notification through genreNotification that opens MainActivity when
 * tapped. getResourceIdByName looks up a drawable ID by field name through reflection.
 */
package org.weldavel.wok;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AndroidNotification {

	/**
	 * 按天设置提醒
	 * 
	 * @param isReminder
	 *            是否提醒
	 * @param isRepeat
	 *            是否每天重复提醒
	 * @param hours
	 *            提醒小时
	 * @param munute
	 *         提醒分钟
	 * @param second
	 *         提醒秒
	 * @param ID
	 *            提醒ID
	 * @param tickerText
	 *            状态栏显示的文字
	 * @param title
	 *            通知的title
	 */
	public static void setReminderByDay(Context context, boolean isReminder,boolean isRepeat,
			int hours, int munute, int second, int ID, String tickerText, String title, String content) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("ID", ID);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The ID is the PendingIntent request code. With FLAG_UPDATE_CURRENT, a repeat call with
		// the same ID updates the extras of the existing intent. cancel with the same ID also
		// matches it, since extras are not part of intent comparison.
		PendingIntent pi = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (isReminder) {		
			// 设置提醒
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hours);
			c.set(Calendar.MINUTE, munute);
			c.set(Calendar.SECOND, second);
			int day = c.get(Calendar.DAY_OF_YEAR);
			// Example: at 20:00 with hours 9, minute 0 and second 0, today's 09:00 has already
			// passed, so the alarm moves to 09:00 tomorrow. At 08:00 it stays today.
			if (c.getTimeInMillis() < System.currentTimeMillis()) {
				c.set(Calendar.DAY_OF_YEAR, day+1);
			}
			if(isRepeat){
				// The first alarm fires at the computed time and then every INTERVAL_DAY after it.
				am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pi);
			}else{
				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
			}
		} else {
			 // Cancelling removes any alarm registered earlier for this ID.
			 am.cancel(pi);
		}
	}
	
	/**
	 * 按周设置通知提醒
	 * 
	 * @param isReminder
	 *            是否提醒
	 * @param isRepeate
	 *            是否每周重复提醒
	 * @param week
	 *            周几 Calendar.SUNDAY - Calendar.SATURDAY
	 * @param hours
	 *            提醒小时
	 * @param munute
	 *         提醒分钟
	 * @param second
	 *         提醒秒
	 * @param ID
	 *            提醒ID
	 * @param tickerText
	 *            状态栏显示的文字
	 * @param title
	 *            通知的title
	 */
	public static void setReminderByWeek(Context context, boolean isReminder,boolean isRepeate,
			int week, int hours, int munute, int second, int ID, String tickerText, String title, String content) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("ID", ID);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		PendingIntent pi = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (isReminder) {		
			// 设置提醒
			Calendar c = Calendar.getInstance();
			// Setting DAY_OF_WEEK moves the date within the current calendar week, which may land
			// before today.
			c.set(Calendar.DAY_OF_WEEK, week);
			c.set(Calendar.HOUR_OF_DAY, hours);
			c.set(Calendar.MINUTE, munute);
			c.set(Calendar.SECOND, second);
			// Example: on a Wednesday with week MONDAY, Monday of this week is past, so seven days
			// are added to reach next Monday. A target equal to the current instant also moves on
			// a week.
			if (c.getTimeInMillis() <= System.currentTimeMillis()) {
				c.add(Calendar.DAY_OF_YEAR, 7);
			}
			// The alarm is set only when the computed time is in the future; otherwise nothing is
			// scheduled.
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				if(isRepeate){
					// Repeats every seven days, INTERVAL_DAY times 7.
					am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY*7, pi);
				}else{
					am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
				}
			}
		} else {
			 am.cancel(pi);
		}
	}

	/**
	 * 增加通知
	 * 
	 * @param iconID
	 *            图标ID
	 * @param ID
	 *            提醒ID
	 * @param tickerText
	 *            状态栏显示的文字
	 * @param title
	 *            通知的title
	 * @param content
	 *            通知的内容
	 */
	public static void addNotification(Context context, int iconID,int ID, String tickerText,String title, String content) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// SINGLE_TOP reuses a MainActivity already at the top of its task instead of starting
		// another.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification notification = genreNotification(context, iconID,tickerText, title, content, notificationIntent, ID);
		// Posting with an ID that is already shown replaces that notification.
		nm.notify(ID, notification);
	}
	public static Notification genreNotification(Context context, int iconID,String tickerText,String title,String content,Intent notificationIntent,int id){	
		Notification notification = new Notification(iconID,tickerText,System.currentTimeMillis());
		// The PendingIntent uses id as its request code, so notifications with different IDs keep
		// separate intents.
		PendingIntent pendIntent = PendingIntent.getActivity(context,
				id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Sound comes from the defaults on the default stream. Auto-cancel removes the
		// notification when it is tapped.
		notification.defaults |= Notification.DEFAULT_SOUND; // 设置声音
		notification.contentIntent = pendIntent;
		notification.audioStreamType = Notification.STREAM_DEFAULT;// 系统默认声音
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, content, pendIntent);
		return notification;
	}

	/**按名称查找drawable资源ID，找不到时返回0
	 */
	public static int getResourceIdByName(String filed ){
		int id = 0;
		try {
			// getField finds only public fields. Since drawable IDs are static, the instance
			// passed to getInt is ignored. Any lookup failure is logged and leaves id unchanged.
			Field field = com.facebook.android.R.drawable.class.getField(filed);
			id =field.getInt(new com.facebook.android.R.drawable());
			Log.d("TAG", String.valueOf(id));
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}
		return id;
	}
}
