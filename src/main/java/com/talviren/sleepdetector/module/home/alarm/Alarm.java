package com.talviren.sleepdetector.module.home.alarm;

/**
 * 闹钟存储key常量
 *
 */

public class Alarm {
    //闹钟文件名
    public static final String KEY_FILE_NAME = "Settings.xml";

    //开启
    public static final int VALUE_ON = 1;

    //关闭
    public static final int VALUE_OFF = 0;

    //KEY常量
    //闹钟状态
    public static final String KEY_ALARM_STATUE = "com.talviren.sleepdetector.KEY_ALARM_STATUE";
    //闹钟时间，小时
    public static final String KEY_ALARM_HOUR = "com.talviren.sleepdetector.KEY_ALARM_HOUR";
    //闹钟时间，分钟
    public static final String KEY_ALARM_MIN  = "com.talviren.sleepdetector.KEY_ALARM_MIN";
    //闹钟周期
    public static final String KEY_ALARM_WEEK = "com.talviren.sleepdetector.KEY_ALARM_WEEK";
    //闹钟铃声
    public static final String KEY_ALARM_RINGTONE = "com.talviren.sleepdetector.KEY_ALARM_RINGTONE";
    //闹钟音量
    public static final String KEY_ALARM_VOLUME = "com.talviren.sleepdetector.KEY_ALARM_VOLUME";
    //上次设定的闹钟时间
    public static final String KEY_ALARM_LAST_MILLIS = "com.talviren.sleepdetector.KEY_ALARM_LAST_MILLIS";

    //闹钟时间之前提前多少分钟
    public static int VALUE_ADVANCE_TIME_IN_MINUTES = 30;



}
