// Stand-in for the chat UI library's (chatkit fork) user model: the author of a message.
package com.stfalcon.chatkit.commons.e;

public interface d_2 {

    String getId();

    String getAvatar();

    boolean shouldShowAvatar();
}
