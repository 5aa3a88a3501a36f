/*
 * Handles the alarm broadcast: it shows a short toast and starts AlarmAlertService, passing along
 * the alarm start time from preferences.
 */
package com.talviren.sleepdetector.module.home.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "the time is up,start the alarm...");
        Toast.makeText(context, "闹钟时间到了！", Toast.LENGTH_SHORT).show();
        Intent intent2 = new Intent(context, AlarmAlertService.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reads the stored millis from the alarm preferences file, or 0 when none was saved.
        intent2.putExtra("clock_start_time", context.getSharedPreferences(Alarm.KEY_FILE_NAME, Context.MODE_PRIVATE).getLong(Alarm.KEY_ALARM_LAST_MILLIS, 0));
        context.startService(intent2);
    }
}
