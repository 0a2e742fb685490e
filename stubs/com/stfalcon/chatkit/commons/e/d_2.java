// Stand-in for the chat UI library's (chatkit fork) user model: the author of a message.
package com.stfalcon.chatkit.commons.e;

import android.widget.TextView;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public interface d_2 {

    String getId();

    String getAvatar();

    boolean shouldShowAvatar();

    /** Shows the author's name and avatar next to a message in a group chat. */
    void updateAvatar(TextView nameView, TextView shownNameView, SmartImageViewLayout avatarView);
}
