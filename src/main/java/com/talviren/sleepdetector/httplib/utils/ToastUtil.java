/*
 * Shows toasts from any thread by posting the work to the main looper. One static Toast is reused
 * under a lock, so a new message replaces the text and duration of the current one instead of
 * queueing behind it.
 */
package com.talviren.sleepdetector.httplib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// The first call creates the toast from the application context, and later
						// calls reuse it.
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Here msg is a string resource id, which Toast resolves itself.
	 */
	public static void showMessage(final Context act, final int msg,
			final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

}
