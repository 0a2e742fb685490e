// Stand-in for Instabug crash reporting: while enabled, reported exceptions go to the log.
package com.instabug.crash;

import android.util.Log;

import com.instabug.library.Feature;

public class CrashReporting {
    private static Feature.State state = Feature.State.ENABLED;

    public static void setState(Feature.State newState) {
        state = newState;
    }

    public static void reportException(Throwable throwable) {
        if (state == Feature.State.ENABLED) {
            Log.w("CrashReporting", "Reported exception", throwable);
        }
    }
}
