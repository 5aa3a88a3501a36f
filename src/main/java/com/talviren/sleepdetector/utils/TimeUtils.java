package com.talviren.sleepdetector.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date strings in the forms the server and the screens use: "yyyy-MM-dd HH:mm:ss" for times,
 * "yyyy-MM-dd" for days, "yyyy-MM" for months.
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * Seconds since the epoch of a "yyyy-MM-dd HH:mm:ss" time in the local zone.
     */
    public static long getTimelong(String time) throws ParseException {
        return new SimpleDateFormat(DATE_TIME, Locale.US).parse(time).getTime() / 1000;
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", the stamp of a log line.
     */
    public static String getNowTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", the time sent with a power reading.
     */
    public static String getNowDateTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getStringDateShort() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    /**
     * This month as "yyyy-MM".
     */
    public static String getStringMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd".
     */
    public static String getDateToString(long millis) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
    }

    /**
     * A track length in seconds as "mm:ss".
     */
    public static String formatTrackTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A play position in milliseconds as "mm:ss".
     */
    public static String formatTime(int millis) {
        return formatTrackTime(millis / 1000);
    }

    /**
     * The seven days, Sunday first, of the week holding the given "yyyy-MM-dd" day, each as
     * "yyyy-MM-dd". An unreadable day gives this week.
     */
    public static List<String> getThisWeekDays(String day) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
