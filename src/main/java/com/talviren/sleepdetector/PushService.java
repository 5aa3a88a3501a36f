/*
 * Schedules the alarms that feed PushReceiver. onCreate sets a daily repeating 9:00 alarm and
 * fills the reminder list with three times of day. onStartCommand compares the last push time
 * stored in preferences with installTime. It then either sets a one-shot alarm for the next
 * reminder today or tomorrow, or a one-shot alarm three days out at 13:00. When a three-day alarm
 * fires, the receiver stores the time and restarts this service, so each cycle schedules the next
 * one; onCreate always runs before onStartCommand, so the list is filled before it is read.
 */
package com.talviren.sleepdetector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talviren.sleepdetector.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 推送服务
 * 
 */
public class PushService extends Service {

	public final String tag = "PushService";

	private final long oneDayMillis = AlarmManager.INTERVAL_DAY;

	/**
	 * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
	 */
	private final long threeDayMillis = oneDayMillis * 3;

	/**
	 * Set when this service object is constructed, and also used as the default in getPushTime, so
	 * a result equal to it means no time has been stored yet.
	 */
	private final long installTime = Calendar.getInstance().getTimeInMillis();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Daily alarm at 9:00 with a one-day repeat.
		scheduleTwoDayPush(9, 0, oneDayMillis);
		
		// 添加推送消息,3天循环推送使用
				addReminder(9, 17, "小憩一会儿，精力充沛一整天");
				// Keep the entries in ascending time order: scheduleNextReminder takes the first
				// one whose time has not yet passed.
				addReminder(18, 0, "晚间适宜的运动有助于睡眠哦！");
				addReminder(21, 30, "辛勤的一天即将结束，睡前来杯热牛奶吧！");
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Finds the next occurrence of hourOfDay:minute. At 10:05 with 9:00 the hour check moves it to
	 * tomorrow; at 8:30 it stays today. The two checks are mutually exclusive, so at most one day
	 * is added.
	 */
	private void scheduleTwoDayPush(int hourOfDay, int minute, long interval) {
		// 获取时间
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minu = calendar.get(Calendar.MINUTE);

		// 当前时钟已经超过指定时钟，就设置为明天
		if (hour > hourOfDay) {
			calendar.add(Calendar.DATE, 1);
		}
		// 小时相同但是分钟已经超过，也设置为明天
		if (hourOfDay == hour && minu > minute) {
			calendar.add(Calendar.DATE, 1);
		}

		// 装入指定时间
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		LogUtil.debug(tag, "每两天推送："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));

		Intent intent = new Intent(PushService.this, PushReceiver.class);
		intent.setAction("com.talviren.sleepdetector.ACTION_PUSH_TWO_DAY");
		intent.putExtra("com.talviren.sleepdetector.EXTRA_PUSH_TWO_DAY_MESSGE",
				"早上好，伸个懒腰，看看昨晚的睡眠报告吧！");
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action, so repeated
		// onCreate calls leave a single daily alarm.
		PendingIntent pi = PendingIntent.getBroadcast(PushService.this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				interval, pi);
	}

	/**
	 * notificationId is used as a day offset: scheduleThreeDayPush(3, 13, 0) called on day D sets
	 * 13:00 on day D+3. It always sends the first reminder's message.
	 */
	private void scheduleThreeDayPush(int notificationId, int hour, int minute) {
		// 计算提醒时间
		Calendar calendar = Calendar.getInstance();

		// 推迟指定天数，并设为指定时间
		calendar.add(Calendar.DATE, notificationId);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		LogUtil.debug(tag, "每三天循环推送："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));

		Intent intent = new Intent(PushService.this, PushReceiver.class);
		intent.setAction("com.talviren.sleepdetector.ACTION_PUSH_THREE_DAY");
		intent.putExtra("com.talviren.sleepdetector.EXTRA_PUSH_THREE_DAY_MESSGE", reminders.get(0).message);
		PendingIntent pi = PendingIntent.getBroadcast(PushService.this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// One-shot alarm; the next one is set only when the receiver restarts this service.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

	}

	private long getPushTime() {
		return getSharedPreferences("PushService", MODE_PRIVATE).getLong("com.talviren.sleepdetector.PUSH_TIME", installTime);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Equality means nothing is stored yet, so the first reminder is scheduled straight away.
		if (getPushTime() == installTime) {
			LogUtil.debug(tag, "推送：即将进行第一次推送！");
			scheduleNextReminder();
		} else {
			// Example: a stored time 4 days before installTime gives 4/3 = 1, which schedules the
			// next reminder. 2 days, or a stored time after it, gives 0 or less and waits with
			// the three-day alarm.
			long interval = installTime - getPushTime();
			if (interval / threeDayMillis > 0) {
				LogUtil.debug(tag, "推送：即将进行下一次推送！");
				scheduleNextReminder();
			} else {
				LogUtil.debug(tag, "推送：等待下一次推送！");
				// Three days from now at 13:00.
				scheduleThreeDayPush(3, 13, 0);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created on the first addReminder call and null until onCreate has run; both schedulers index
	 * into it.
	 */
	private List<ReminderItem> reminders;
	/**
	 * -1 marks "no reminder chosen yet" and is reset at the start of every scheduling run.
	 */
	private int nextReminderIndex = -1;

	private void addReminder(int hour, int minute, String message) {
		if (reminders == null) {
			reminders = new ArrayList<ReminderItem>();
		}
		reminders.add(new ReminderItem(this, hour, minute, message));
	}

	/**
	 * With reminders at 9:17, 18:00 and 21:30: at 12:00 the first is past and 18:00 is chosen; at
	 * 22:00 none qualifies, so tomorrow 9:17 is used.
	 */
	private void scheduleNextReminder() {
		nextReminderIndex = -1;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minu = calendar.get(Calendar.MINUTE);

		// 小时超过列表中的某一个提醒点，就让它设置下一个
		for (int i = 0; i < reminders.size(); i++) {
			// True when the current hour is earlier than the reminder's hour, or the same hour
			// with the minute not yet past; 9:17 itself qualifies.
			if (hour <= reminders.get(i).getHour()
					&& (hour != reminders.get(i).getHour() || minu <= reminders.get(i).getMinute())) {
				nextReminderIndex = i;
				calendar.set(Calendar.HOUR_OF_DAY, reminders.get(i).getHour());
				calendar.set(Calendar.MINUTE, reminders.get(i).getMinute());
				break;
			}
		}

		// 如果当前时间都大于列表中的时间，那么要去设置到列表中的第一天了。
		if (nextReminderIndex == -1) {
			// 设置推送时间为后一天
			nextReminderIndex = 0;
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, reminders.get(0).getHour());
			calendar.set(Calendar.MINUTE, reminders.get(0).getMinute());
		}

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		LogUtil.debug(tag, "每三天循环推送："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));

		Intent intent = new Intent(PushService.this, PushReceiver.class);
		intent.setAction("com.talviren.sleepdetector.ACTION_PUSH_THREE_DAY");
		intent.putExtra("com.talviren.sleepdetector.EXTRA_PUSH_THREE_DAY_MESSGE", reminders.get(nextReminderIndex).message);
		// Same action and request code as scheduleThreeDayPush, so this alarm replaces any pending
		// three-day alarm and the other way round.
		PendingIntent pi = PendingIntent.getBroadcast(PushService.this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}
}
