// Stand-in for the chatkit fork's message author (commons.models IUser) with its avatar binding.
package com.stfalcon.chatkit.commons.e;

import android.widget.TextView;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public interface d_2 {

    String getId();

    String getName();

    String getAvatar();

    boolean shouldShowAvatar();

    void updateAvatar(TextView nameView, TextView shownNameView, SmartImageViewLayout avatarView);
}
