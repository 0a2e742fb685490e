// Stand-in for Instabug bug reporting: there is no reporting service, so showing its prompt only logs the request.
package com.instabug.bug;

import android.util.Log;

public class BugReporting {
    public static void show(int reportType, int options) {
        Log.i("BugReporting", "No bug reporting service; report type " + reportType + ", options " + options);
    }
}
