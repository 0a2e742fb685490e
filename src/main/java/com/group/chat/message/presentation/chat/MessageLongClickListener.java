package com.group.chat.message.presentation.chat;

import android.app.Activity;

import com.group.chat.message.domain.entities.MessageModel;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * A long press on a message of the main list hands the selection to the chat screen.
 */
public class MessageLongClickListener implements MessagesListAdapter.j_2<MessageModel> {

    private final Activity activity;

    public MessageLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(MessageModel message) {
        if (activity instanceof ChatView && !activity.isFinishing()) {
            ((ChatView) activity).addMessageToList(message);
        }
    }
}
