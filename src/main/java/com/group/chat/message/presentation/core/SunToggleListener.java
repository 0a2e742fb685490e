package com.group.chat.message.presentation.core;

import android.widget.TextView;
import android.widget.TimePicker;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;

/**
 * The time picker's sun switch: it recolours the sunrise or sunset label and, when switched on,
 * moves the picker to the sun time.
 */
public class SunToggleListener implements OnToggledListener {
    private final BaseActivity activity;
    private final TextView label;
    private final boolean isEnd;
    private final TimePicker timePicker;
    private final int[] sunsetLocal;

    public SunToggleListener(BaseActivity activity, TextView label, boolean isEnd, TimePicker timePicker, int[] sunsetLocal) {
        this.activity = activity;
        this.label = label;
        this.isEnd = isEnd;
        this.timePicker = timePicker;
        this.sunsetLocal = sunsetLocal;
    }

    @Override
    public void onSwitched(ToggleableView toggleableView, boolean isOn) {
        activity.bindSunsetLabel(label, isEnd, timePicker, sunsetLocal, toggleableView, isOn);
    }
}
