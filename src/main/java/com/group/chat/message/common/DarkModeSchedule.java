package com.group.chat.message.common;

import android.content.Context;

import java.util.Calendar;

/**
 * The dark mode schedule as last loaded from preferences: sunrise and sunset times, and a manual
 * switch (dark or light) that holds until darkModeUntil.
 */
public class DarkModeSchedule {

    public static long sunriseTime;

    public static long sunsetTime;

    public static boolean darkModeEnabled;

    public static long darkModeUntil;

    /** The sun's times used while no time of its own is set (0): 07:00 and 19:00. */
    private static final int SUNRISE_HOUR = 7;

    private static final int SUNSET_HOUR = 19;

    public static DarkModeSchedule from(Context context) {
        return new DarkModeSchedule();
    }

    /** Today's sunrise, when night mode ends: the set time, or the sun's when none is set or sun is true. */
    public long getStartTime(boolean sun) {
        return today(sun || sunriseTime == 0 ? hour(SUNRISE_HOUR) : sunriseTime);
    }

    /** Today's sunset, when night mode starts. */
    public long getEndTime(boolean sun) {
        return today(sun || sunsetTime == 0 ? hour(SUNSET_HOUR) : sunsetTime);
    }

    public boolean isNightTime() {
        return isNightTime(getStartTime(false), getEndTime(false));
    }

    /** Whether the time of day now lies outside start (sunrise) to end (sunset). */
    public static boolean isNightTime(long start, long end) {
        long now = today(System.currentTimeMillis());
        start = today(start);
        end = today(end);
        return start <= end ? now < start || now >= end : now >= end && now < start;
    }

    private static long hour(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    /** The same hour and minute today. */
    private static long today(long time) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
