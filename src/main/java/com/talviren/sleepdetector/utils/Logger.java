package com.talviren.sleepdetector.utils;

import android.util.Log;

/**
 * The app's log: writes to logcat only while IsDebug is set (BleApplication sets it on start).
 */
public class Logger {

    public static boolean IsDebug = false;

    private static final String DEFAULT_TAG = "SleepDetector";

    public static void d(String tag, String msg) {
        if (IsDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (IsDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (IsDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
