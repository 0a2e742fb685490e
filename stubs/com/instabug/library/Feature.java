// Stand-in for Instabug's feature switch type.
package com.instabug.library;

public class Feature {
    public enum State {
        ENABLED, DISABLED
    }
}
