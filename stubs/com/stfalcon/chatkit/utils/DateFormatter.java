// Stand-in for the chat UI library's (chatkit) date formatter.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Whether both dates fall on the same calendar day. */
    public static boolean a(Date one, Date two) {
        Calendar first = Calendar.getInstance();
        first.setTime(one);
        Calendar second = Calendar.getInstance();
        second.setTime(two);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
