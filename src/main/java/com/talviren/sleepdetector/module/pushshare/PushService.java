/*
 * Schedules reminder alarms that AlarmManager delivers to PushReceiver. onCreate registers a daily
 * repeating morning alarm and fills mList with three timed messages in ascending clock order.
 * onStartCommand then compares the last three-day push time stored in SharedPreferences with the
 * time this instance was created. It either schedules the next slot from mList that has not yet
 * passed, or a fallback three days ahead at 13:00. After each three-day alarm, PushReceiver writes
 * the push time and restarts the service, which closes the loop. onCreate must run before
 * onStartCommand, because the scheduling methods read mList.
 */
package com.talviren.sleepdetector.module.pushshare;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.talviren.sleepdetector.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushService extends Service {
    public final String TAG = "PushService";
    public static final String PUSH_TIME = "com.talviren.sleepdetector.PUSH_TIME";
    /**
     * Both alarm actions use request code 0. They stay separate pending intents because their
     * actions differ, so scheduling one never cancels the other.
     */
    public static final String ACTION_PUSH_THREE_DAY = "com.talviren.sleepdetector.ACTION_PUSH_THREE_DAY";
    public static final String ACTION_PUSH_TWO_DAY = "com.talviren.sleepdetector.ACTION_PUSH_TWO_DAY";
    public static final String PUSH_CONUT = "com.talviren.sleepdetector.PUSH_CONUT";
    public static final String EXTRA_PUSH_THREE_DAY_MESSGE = "com.talviren.sleepdetector.EXTRA_PUSH_THREE_DAY_MESSGE";
    public static final String EXTRA_PUSH_TWO_DAY_MESSGE = "com.talviren.sleepdetector.EXTRA_PUSH_TWO_DAY_MESSGE";
    private final long ONE_DAY = 24L * 60L * 60L * 1000L;
    private final long THREE_DAY = 3L * ONE_DAY;
    /**
     * Captured once when the instance is created. It is also the default in getPushTime, so it
     * marks the case where no push time has been stored yet.
     */
    private final long mCurrentTime = Calendar.getInstance().getTimeInMillis();
    private List<PushData> mList;
    public static final String PUSH_XML = "PushService";
    /**
     * Index into mList of the slot chosen by pushTiming3; it is reset to -1 at the start of each
     * search.
     */
    private int position = -1;

    private long getPushTime() {
        SharedPreferences pref = getSharedPreferences(PUSH_XML, 0);
        long pushtime = pref.getLong(PUSH_TIME, mCurrentTime);
        return pushtime;
    }

    @Override
    public void onCreate() {
        // The interval is ONE_DAY, so the morning reminder repeats every day at 9:00.
        pushTiming2(9, 0, ONE_DAY);
        // The slots must be added in ascending time order, because pushTiming3 takes the first one
        // that has not passed and falls back to index 0 for the next day.
        addTimeMessge(9, 17, "小憩一会儿，精力充沛一整天");
        addTimeMessge(18, 0, "晚间适宜的运动有助于睡眠哦！");
        addTimeMessge(21, 30, "辛勤的一天即将结束，睡前来杯热牛奶吧！");
    }

    private void addTimeMessge(int hour, int min, String message) {
        if (mList == null)
            mList = new ArrayList<PushData>();
        mList.add(new PushData(hour, min, message));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Equal only when nothing is stored yet, because the default passed to getLong is this
        // same value.
        if (getPushTime() == mCurrentTime) {
            Logger.i(TAG, "推送：即将进行第一次推送！");
            pushTiming3();
        } else if ((mCurrentTime - getPushTime()) / THREE_DAY > 0) {
            Logger.i(TAG, "推送：即将进行下一次推送！");
            pushTiming3();
        } else {
            Logger.i(TAG, "推送：等待下一次推送！");
            // Schedules three days from today at 13:00 with the first message in mList.
            pushTiming(3, 13, 0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void pushTiming3() {
        position = -1;
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMIN = calendar.get(Calendar.MINUTE);
        // 找到今天尚未过去的第一个推送时间
        for (int i = 0; i < mList.size(); i++) {
            // A slot counts as passed only if its hour is earlier, or the hour matches and the
            // minute is earlier. At exactly 9:17 the 9:17 slot is still chosen. At 19:05 the 9:17
            // and 18:00 slots are skipped and 21:30 (index 2) is chosen.
            if (currentHour > mList.get(i).getHour()
                    || currentHour == mList.get(i).getHour()
                    && currentMIN > mList.get(i).getMin()) {

            } else {
                position = i;
                calendar.set(Calendar.HOUR_OF_DAY, mList.get(i).getHour());
                calendar.set(Calendar.MINUTE, mList.get(i).getMin());
                break;
            }
        }
        // No slot is left today (for example at 22:00), so the first slot tomorrow is used.
        if (position == -1) {
            position = 0;
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, mList.get(0).getHour());
            calendar.set(Calendar.MINUTE, mList.get(0).getMin());
        }
        // Seconds and milliseconds are zeroed so the alarm fires on the exact minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.i(TAG, "每三天循环推送：" + format.format(calendar.getTime()));
        Intent intent = new Intent(this, PushReceiver.class);
        intent.setAction(PushService.ACTION_PUSH_THREE_DAY);
        intent.putExtra(PushService.EXTRA_PUSH_THREE_DAY_MESSGE, mList.get(position).getMessage());
        // FLAG_CANCEL_CURRENT replaces any pending three-day alarm. pushTiming shares this action
        // and request code, so at most one three-day alarm is pending at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        // A one-shot alarm. The next one is scheduled only when PushReceiver restarts the service.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                pendingIntent);

    }

    /**
     * Moves dayNum days ahead and sets the clock time. It always sends mList's first message, so
     * mList must be non-empty.
     */
    private void pushTiming(int dayNum, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayNum);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.i(TAG, "每三天循环推送：" + format.format(calendar.getTime()));
        Intent intent = new Intent(this, PushReceiver.class);
        intent.setAction(PushService.ACTION_PUSH_THREE_DAY);
        intent.putExtra(PushService.EXTRA_PUSH_THREE_DAY_MESSGE, mList.get(0).getMessage());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                pendingIntent);
    }

    private void pushTiming2(int hour, int min, long interval) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMIN = calendar.get(Calendar.MINUTE);
        // If 9:00 has already passed today, the start moves to tomorrow. At 10:30 the first alarm
        // is tomorrow at 9:00; at exactly 9:00 it is today.
        if (currentHour > hour) {
            calendar.add(Calendar.DATE, 1);
        }
        if (hour == currentHour && currentMIN > min) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Logger.i(TAG, "每两天推送：" + format.format(calendar.getTime()));
        Intent intent = new Intent(this, PushReceiver.class);
        intent.setAction(PushService.ACTION_PUSH_TWO_DAY);
        intent.putExtra(PushService.EXTRA_PUSH_TWO_DAY_MESSGE, "早上好，伸个懒腰，看看昨晚的睡眠报告吧！");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        // Repeats every interval milliseconds from the first trigger. Each new instance
        // re-registers it, and FLAG_CANCEL_CURRENT replaces the earlier registration.
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), interval, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }

    /**
     * One timed reminder: hour of day (0–23), minute, and the text shown in the notification.
     */
    class PushData {
        private int hour;
        private int min;
        private String message;

        public PushData(int hour, int min, String message) {
            super();
            this.hour = hour;
            this.min = min;
            this.message = message;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    @Override
    public void onDestroy() {
    }
}
