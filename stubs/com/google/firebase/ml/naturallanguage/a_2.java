// Stand-in for Firebase ML Kit natural language: the entry point to the smart reply stand-in.
package com.google.firebase.ml.naturallanguage;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final com.google.firebase.ml.naturallanguage.b.a_2 smartReply = new com.google.firebase.ml.naturallanguage.b.a_2();

    /** The shared instance. */
    public static a_2 b() {
        return instance;
    }

    /** The smart reply generator. */
    public com.google.firebase.ml.naturallanguage.b.a_2 a() {
        return smartReply;
    }
}
