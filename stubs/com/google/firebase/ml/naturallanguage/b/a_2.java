// Stand-in for Firebase ML Kit smart reply: there is no reply model here, so every conversation gets the no-reply status.
package com.google.firebase.ml.naturallanguage.b;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class a_2 {

    /** Suggests replies to the conversation's last message. */
    public Task<d_2> f(List<b_2> conversation) {
        return Tasks.forResult(new d_2(d_2.STATUS_NO_REPLY, Collections.emptyList()));
    }
}
