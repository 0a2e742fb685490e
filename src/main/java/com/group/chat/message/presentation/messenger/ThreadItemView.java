package com.group.chat.message.presentation.messenger;

/**
 * A thread row of the main list, bound by MessengerPresenter.bindThreadItem.
 */
public interface ThreadItemView extends SearchItemView {
    void setUnreadCount(String count, int fontSize);

    void hideUnreadCount();

    void showFailedStatus();

    void showSentStatus();

    void showReadStatus();

    void showDeliveredStatus();

    void showScheduledStatus();

    void showPinned(boolean failed);

    void showSelected();
}
