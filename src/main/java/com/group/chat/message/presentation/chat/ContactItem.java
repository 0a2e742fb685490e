package com.group.chat.message.presentation.chat;

/**
 * A contact row or grid cell, filled by the presenter: name, number, and a photo, letter or tick.
 */
public interface ContactItem {
    void setName(String name);

    void setPhone(String phone);

    /** Loads the photo at url; until then, or without one, shows fallbackText on avatarColorRes. */
    void loadAvatar(String url, String fallbackText, int avatarColorRes);

    void loadAvatarUrl(String url);

    void showDefaultAvatar();

    void showSelectedTick();

    void showActionButton();

    void hideActionButton();
}
