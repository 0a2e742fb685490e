// Stand-in for the chat UI library's (chatkit fork) custom view factory: an extra view the app puts under a message.
package com.stfalcon.chatkit.commons;

import android.view.View;
import android.view.ViewGroup;

public interface b_2 {

    /** Makes (or reuses from parent) the extra view for message. */
    View a(ViewGroup parent, com.stfalcon.chatkit.commons.e.b_2 message, boolean selected);

    /** The row's selection changed. */
    void a(View view, boolean selected);

    /** The same message is bound again. */
    void a(View view, com.stfalcon.chatkit.commons.e.b_2 message, boolean selected);
}
