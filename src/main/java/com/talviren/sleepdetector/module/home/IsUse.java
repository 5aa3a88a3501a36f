/*
 * Tracks three one-time flags, for day, week and month, in the private preference file isUse.xml.
 * Each method returns true on its first call for its own key and stores false, so every later call
 * returns false.
 */
package com.talviren.sleepdetector.module.home;

import android.content.Context;
import android.content.SharedPreferences;

public class IsUse {
    public static final String IS_USE_XML = "isUse.xml";
    public static final String IS_USE_DAY = "com.talviren.sleepdetector.IS_USE_DAY";
    public static final String IS_USE_WEEK = "com.talviren.sleepdetector.IS_USE_WEEK";
    public static final String IS_USE_MONTH = "com.talviren.sleepdetector.IS_USE_MONTH";

    /**
     * true 新用户    false 不是新用户
     * @param context
     * @return
     */
    public static boolean day(Context context){
        // commit writes synchronously, so a call made straight after already reads false. The
        // three keys are independent: reading one never changes the others.
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_USE_XML, Context.MODE_PRIVATE);
        boolean isUse = sharedPreferences.getBoolean(IS_USE_DAY, true);
        if (isUse) {
            sharedPreferences.edit().putBoolean(IS_USE_DAY, false).commit();
        }
        return isUse;
    }

    public static boolean week(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_USE_XML, Context.MODE_PRIVATE);
        boolean isUse = sharedPreferences.getBoolean(IS_USE_WEEK, true);
        if (isUse) {
            sharedPreferences.edit().putBoolean(IS_USE_WEEK, false).commit();
        }
        return isUse;
    }

    public static boolean month(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(IS_USE_XML, Context.MODE_PRIVATE);
        boolean isUse = sharedPreferences.getBoolean(IS_USE_MONTH, true);
        if (isUse) {
            sharedPreferences.edit().putBoolean(IS_USE_MONTH, false).commit();
        }
        return isUse;
    }
}
