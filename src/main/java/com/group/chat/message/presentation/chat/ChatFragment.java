package com.group.chat.message.presentation.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.stfalcon.chatkit.messages.MessagesList;

/**
 * One page of a group thread's split view: a message list, given its adapter by ChatActivity.
 */
public class ChatFragment extends Fragment {

    private MessagesList messagesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messagesList = new MessagesList(inflater.getContext());
        return messagesList;
    }

    /** Null until the page's view is created. */
    public MessagesList getMessagesList() {
        return messagesList;
    }
}
