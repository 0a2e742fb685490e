// Stand-in for the Moat viewability tracker bundled with the Smaato SDK.
package com.moat.analytics.mobile.sma;

public interface NativeDisplayTracker {
    enum MoatUserInteractionType {
        TOUCH
    }
}
