// Stand-in for the chat UI library's (chatkit fork) dismissible sheet, which the chat screens close on a selection.
package com.stfalcon.chatkit.dismissible;

import androidx.fragment.app.DialogFragment;

public class g_2 extends DialogFragment {

    public void o() {
        dismissAllowingStateLoss();
    }
}
