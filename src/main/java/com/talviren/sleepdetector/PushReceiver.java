/*
 * Turns three kinds of broadcast into status-bar notifications. The two-day action shows the
 * message carried in its extra. The three-day action first stores the current time in the
 * "PushService" preferences, then shows its message and starts PushService again, which reads that
 * time to choose the next alarm. The battery action picks a Chinese or English text by language
 * and shows a high-priority notification with sound that opens the app's launcher activity when
 * tapped. All three post with id 1, so a newer notification replaces whichever of them is still
 * shown.
 */
package com.talviren.sleepdetector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.LogUtil;

import java.util.Calendar;

/**
 * 推送广播接受者
 * 
 */
public class PushReceiver extends BroadcastReceiver {
	private final String tag = "PushReceiver";
	 /**
	  * Holds the builder from the most recent show call; each show method overwrites it before
	  * using it.
	  */
	 NotificationCompat.Builder builder;
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.verbose(tag, "action: " + intent.getAction());

		// Each action is checked by its own if, but one action string can match at most one of the
		// literals, so at most one branch runs per broadcast.
		if ("com.talviren.sleepdetector.ACTION_PUSH_TWO_DAY".equals(intent.getAction())) {
			showTwoDayNotification(context,
					intent.getStringExtra("com.talviren.sleepdetector.EXTRA_PUSH_TWO_DAY_MESSGE"));
		}

		if ("com.talviren.sleepdetector.ACTION_PUSH_THREE_DAY".equals(intent.getAction())) {
			// The timestamp is written before startService so that PushService.onStartCommand,
			// which reads this key through getPushTime, sees the push that just happened.
			updateLastPushTime(context);

			// build notification
			showThreeDayNotification(context,
					intent.getStringExtra("com.talviren.sleepdetector.EXTRA_PUSH_THREE_DAY_MESSGE"));
			// restart service
			context.startService(new Intent(context, PushService.class));
		}
		
		// This action string has no package prefix, unlike the other two, so senders must use
		// exactly this literal.
		if("action_push_battery".equals(intent.getAction())){
			LogUtil.info(tag, "推送电量");
			String message = "设备电量不足，需要及时充电。";
			// Language 0 keeps the Chinese text; any other value switches to the English one.
			if(LanguageUtils.getLanguage(context)!=0){
			 message = "Perhaps low battery,please recharge your device.";
			}
			showBatteryNotification(context, message);
		}
	}

	/**
	 * commit() writes synchronously, so the value is stored before the caller goes on to restart
	 * the service; the file name and key must match PushService.getPushTime.
	 */
	private void updateLastPushTime(Context context) {
		context.getSharedPreferences("PushService", Context.MODE_PRIVATE).edit()
				.putLong("com.talviren.sleepdetector.PUSH_TIME", Calendar.getInstance().getTimeInMillis())
				.commit();
	}

	/**
	 * Unlike the reminder notifications, this one plays the default sound, uses maximum priority
	 * and opens the app when tapped.
	 */
	private void showBatteryNotification(Context context, String message){
		 
			builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message) 
			.setDefaults(Notification.DEFAULT_SOUND)
			.setPriority(Notification.PRIORITY_MAX) // 设置设备优先级为重要，这样才能弹出悬浮，否则只在通知栏
			.setTicker(context.getString(R.string.app_name) + message)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		Notification notification =  builder.build();
		// Rebuilds a launcher-style intent for the app's launch component, so a tap behaves like
		// opening the app from the home screen.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // an activity; RESET_TASK_IF_NEEDED brings an existing task forward as the launcher would.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 with no flags returns the same PendingIntent for an equal intent on
			// every battery notification.
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		// Attaches pi as the tap action of the already built notification and sets its title and
		// text again.
		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name), message, pi);
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置点击后自动删除
		NotificationManager manager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is shared with the two-day and three-day notifications, so each replaces the
		// previous one.
		manager.notify(1, notification);
	}
	
	
	
	/**
	 * Sets no tap action, sound or priority; only the ticker adds a fixed prefix to the message.
	 */
	private void showThreeDayNotification(Context context, String message) {
		builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(message) 
		.setTicker(context.getString(R.string.app_name) +"提醒您："+ message)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
	Notification notification =  builder.build();
	notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置点击后自动删除
	NotificationManager manager = (NotificationManager)context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	manager.notify(1, notification);
	}

	/**
	 * Same layout as the three-day notification; only the action that triggers it and the message
	 * differ.
	 */
	private void showTwoDayNotification(Context context, String message) {
		builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(message) 
		.setTicker(context.getString(R.string.app_name) +"提醒您："+ message)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
	Notification notification =  builder.build();
	notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置点击后自动删除
	NotificationManager manager = (NotificationManager)context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	manager.notify(1, notification);
	}
}
