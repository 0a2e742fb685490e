// Stand-in for Firebase ML Kit's suggested reply.
package com.google.firebase.ml.naturallanguage.b;

public class c_2 {
    private final String text;

    public c_2(String text) {
        this.text = text;
    }

    /** The reply text. */
    public String a() {
        return text;
    }
}
