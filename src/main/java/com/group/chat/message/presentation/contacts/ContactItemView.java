/*
 * Row operations the contacts presenter calls while binding: text fields, which avatar form to
 * show, and the action button state.
 */
package com.group.chat.message.presentation.contacts;

public interface ContactItemView {

    void setDisplayName(String name);

    void showAvatarLetter(String uri, String displayNameFirstLetter, int wordColor);

    void loadAvatarUri(String uri);

    void showSelectedTick();

    void showDefaultAvatar();

    void setPhoneNumber(String phoneNumber);

    void hideActionButton();

    void showDeleteAction();

    void setActionVisible(boolean shouldShow);
}
