// Stand-in for the date picker library's picker view: day, hour and minute wheels giving one date and time.
package com.henninghall.date_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PickerView extends LinearLayout {

    private static final int DAYS = 366;

    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private final Calendar firstDay = Calendar.getInstance();

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        day = wheel(0, DAYS - 1, 2f);
        hour = wheel(0, 23, 1f);
        minute = wheel(0, 59, 1f);
        setDate(new Date());
    }

    private NumberPicker wheel(int min, int max, float weight) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /** Shows date; the day wheel runs a year from that date's day. */
    public void setDate(Date date) {
        firstDay.setTime(date);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        String[] labels = new String[DAYS];
        Calendar label = (Calendar) firstDay.clone();
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        for (int i = 0; i < DAYS; i++) {
            labels[i] = format.format(label.getTime());
            label.add(Calendar.DAY_OF_YEAR, 1);
        }
        day.setDisplayedValues(labels);
        day.setValue(0);
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        hour.setValue(time.get(Calendar.HOUR_OF_DAY));
        minute.setValue(time.get(Calendar.MINUTE));
    }

    public Date getDate() {
        Calendar date = (Calendar) firstDay.clone();
        date.add(Calendar.DAY_OF_YEAR, day.getValue());
        date.set(Calendar.HOUR_OF_DAY, hour.getValue());
        date.set(Calendar.MINUTE, minute.getValue());
        return date.getTime();
    }
}
