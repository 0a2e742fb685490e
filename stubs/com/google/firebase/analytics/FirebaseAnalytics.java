// Stand-in for Firebase Analytics: one instance per app that keeps the collection switch; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** setAnalyticsCollectionEnabled */
    public void a(boolean enabled) {
        collectionEnabled = enabled;
    }
}
