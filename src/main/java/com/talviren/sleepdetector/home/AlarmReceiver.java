/*
 * Runs when the scheduled alarm broadcast fires. It logs, shows a short toast and starts
 * AlarmAlertService, here without the clock_start_time extra that startAlarm passes.
 */
package com.talviren.sleepdetector.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver{
	private final String logTag = "AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(logTag,"the time is up,start the alarm...");
		Toast.makeText(context, "闹钟时间到了！", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(context,AlarmAlertService.class);
		context.startService(i);
	}
}
