package com.group.chat.message.common;

/**
 * The dark mode schedule as last loaded from preferences: sunrise and sunset times, and a manual
 * switch (dark or light) that holds until darkModeUntil.
 */
public class DarkModeSchedule {

    public static long sunriseTime;

    public static long sunsetTime;

    public static boolean darkModeEnabled;

    public static long darkModeUntil;
}
