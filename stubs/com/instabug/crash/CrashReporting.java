// Stand-in for the Instabug SDK's CrashReporting: keeps the on/off state; no reports leave the device.
package com.instabug.crash;

import com.instabug.library.Feature;

public class CrashReporting {

    private static Feature.State state = Feature.State.ENABLED;

    public static void setState(Feature.State newState) {
        state = newState;
    }
}
