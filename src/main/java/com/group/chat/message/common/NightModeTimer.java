package com.group.chat.message.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Follows the scheduled dark mode: while started it checks the schedule on every clock tick and
 * runs the callback when the mode it gives changes.
 */
public class NightModeTimer {
    private static final long DAY = 24 * 3600 * 1000L;

    private final DarkModeSchedule schedule;
    private final Runnable onChange;
    private int lastMode;
    private Context registeredContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int mode = getMode();
            if (mode != lastMode) {
                lastMode = mode;
                onChange.run();
            }
        }
    };

    public NightModeTimer(DarkModeSchedule schedule, Runnable onChange) {
        this.schedule = schedule;
        this.onChange = onChange;
        this.lastMode = getMode();
    }

    public void start(Context context) {
        if (registeredContext != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
        registeredContext = context;
    }

    public void stop(Context context) {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(receiver);
            registeredContext = null;
        }
    }

    /**
     * MODE_NIGHT_YES or MODE_NIGHT_NO for now. A stored switch decides until it expires.
     */
    public int getMode() {
        boolean night;
        if (System.currentTimeMillis() < DarkModeSchedule.darkModeUntil) {
            night = DarkModeSchedule.darkModeEnabled;
        } else {
            night = DarkModeSchedule.isNightTime(schedule.getStartTime(false), schedule.getEndTime(false));
        }
        return night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
    }

    /**
     * The next time the schedule switches mode: the next sunrise or sunset edge after now.
     */
    public long getTime() {
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (long edge : new long[]{schedule.getStartTime(false), schedule.getEndTime(false)}) {
            while (edge <= now) {
                edge += DAY;
            }
            next = Math.min(next, edge);
        }
        return next;
    }

    /**
     * Takes the current mode as the known one after the schedule changed, so only later changes
     * run the callback.
     */
    public void reset() {
        lastMode = getMode();
    }
}
