// Stand-in for Firebase ML Kit's conversation message.
package com.google.firebase.ml.naturallanguage.b;

public class b_2 {
    private final String text;
    private final long timestamp;
    private final String userId;

    private b_2(String text, long timestamp, String userId) {
        this.text = text;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    /** A message received from another user. */
    public static b_2 a(String text, long timestamp, String userId) {
        return new b_2(text, timestamp, userId);
    }
}
