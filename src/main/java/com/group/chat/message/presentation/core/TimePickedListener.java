package com.group.chat.message.presentation.core;

import android.view.View;
import android.widget.TimePicker;

/**
 * The time picker's confirm button.
 */
public class TimePickedListener implements View.OnClickListener {
    private final BaseActivity activity;
    private final TimePicker timePicker;
    private final long previousTime;
    private final boolean opendromode;
    private final long epochTime;
    private final boolean isEnd;

    public TimePickedListener(BaseActivity activity, TimePicker timePicker, long previousTime, boolean opendromode, long epochTime, boolean isEnd) {
        this.activity = activity;
        this.timePicker = timePicker;
        this.previousTime = previousTime;
        this.opendromode = opendromode;
        this.epochTime = epochTime;
        this.isEnd = isEnd;
    }

    @Override
    public void onClick(View v) {
        activity.saveSelectedTime(timePicker, epochTime, opendromode, previousTime, isEnd, v);
    }
}
