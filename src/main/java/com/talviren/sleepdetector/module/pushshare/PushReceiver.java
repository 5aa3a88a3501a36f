/*
 * Handles the alarm broadcasts that PushService schedules, plus a battery broadcast, and turns
 * each one into a status-bar notification. The two-day and three-day actions carry their message
 * text as an intent extra. The battery action picks Chinese or English text by language code. On
 * the three-day action the receiver also stores the current time under PushService's preference
 * key and restarts PushService, which reads that time to decide when to schedule the next
 * three-day alarm. All three notifications post with id 1, so a new one replaces whichever is
 * showing.
 */
package com.talviren.sleepdetector.module.pushshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.ToolsUtils;

import java.util.Calendar;

public class PushReceiver extends BroadcastReceiver {
    private final String TAG = "PushReceiver";
    /**
     * Shared by all three notify methods and rebuilt on every call, so it only ever holds the most
     * recently built notification.
     */
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "action: " + intent.getAction());
        // This is a separate if, not part of the chain below, so a two-day broadcast is handled
        // here and then fails the three-day and battery checks.
        if (PushService.ACTION_PUSH_TWO_DAY.equals(intent.getAction())) {
            String pushMessge = intent.getStringExtra(PushService.EXTRA_PUSH_TWO_DAY_MESSGE);
            pushTwo(context, pushMessge);
        }
        if (PushService.ACTION_PUSH_THREE_DAY.equals(intent.getAction())) {
            // The time must be saved before the service restarts, because
            // PushService.onStartCommand compares it with its own creation time. With a fresh
            // value the difference is under three days, so the service takes the branch that
            // schedules three days ahead at 13:00.
            setPushTime(context);
            String pushMessge = intent.getStringExtra(PushService.EXTRA_PUSH_THREE_DAY_MESSGE);
            pushThree(context, pushMessge);
            context.startService(new Intent(context, PushService.class));
        } else if ("action_push_battery".equals(intent.getAction())) {
            Logger.e(TAG, "推送电量");
            // Language code 0 selects the Chinese text; any other code gets the English text.
            String content = ToolsUtils.getLanguage(context) == 0 ? "设备电量不足，需要及时充电。" :
                    "Perhaps low battery,please recharge your device.";
            pushBatter(context, content);
        }
    }

    /**
     * Unlike the two reminder methods, this one plays the default sound, uses maximum priority,
     * and opens the app when tapped.
     */
    private void pushBatter(Context context, String message) {
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name)) // 标题
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)// 用系统默认的提示音
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(context.getString(R.string.app_name) + message) // 第一次显示在通知栏上的消息
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));
        // Built like a launcher start, so tapping brings the app to the front as if it had been
        // opened from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, MainActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // This assignment replaces any flags the builder set rather than adding to them;
        // auto-cancel removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(1, notification);
    }

    /**
     * commit() writes synchronously, so the value is stored before the startService call that
     * follows in onReceive reads it.
     */
    private void setPushTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PushService.PUSH_XML, 0);
        pref.edit()
                .putLong(PushService.PUSH_TIME, Calendar.getInstance().getTimeInMillis()).commit();
    }

    /**
     * No content intent and no sound defaults are set, so this notification opens nothing when
     * tapped.
     */
    private void pushThree(Context context, String pushMessge) {
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name)) // 标题
                .setContentText(pushMessge)
                .setTicker(context.getString(R.string.app_name) + "提醒您：" + pushMessge) // 第一次显示在通知栏上的消息
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);
    }

    /**
     * Builds the same notification as pushThree; only the source of the message differs.
     */
    private void pushTwo(Context context, String pushMessge) {
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name)) // 标题
                .setContentText(pushMessge)
                .setTicker(context.getString(R.string.app_name) + "提醒您：" + pushMessge) // 第一次显示在通知栏上的消息
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);
    }

}
