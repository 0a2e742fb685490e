// Stand-in for the Instabug SDK's Feature (the on/off state of an SDK feature).
package com.instabug.library;

public class Feature {

    public enum State {
        ENABLED,
        DISABLED
    }
}
