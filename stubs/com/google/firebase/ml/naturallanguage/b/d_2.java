// Stand-in for Firebase ML Kit's smart reply result.
package com.google.firebase.ml.naturallanguage.b;

import java.util.List;

public class d_2 {
    /** Status of a conversation the model has no reply for. */
    public static final int STATUS_NO_REPLY = 200;

    private final int status;
    private final List<c_2> suggestions;

    public d_2(int status, List<c_2> suggestions) {
        this.status = status;
        this.suggestions = suggestions;
    }

    /** The status code. */
    public int a() {
        return status;
    }

    /** The suggested replies. */
    public List<c_2> b() {
        return suggestions;
    }
}
