package com.group.chat.message.domain.entities;

import com.stfalcon.chatkit.commons.e.c_2;

import java.util.ArrayList;

/**
 * The text and the attachments of failed messages, gathered to be sent again.
 */
public class MessageToRetry {

    private String content;
    private final ArrayList<c_2> attachments = new ArrayList<>();

    public void setContent(String content) {
        this.content = content;
    }

    public void addMms(c_2 attachment) {
        attachments.add(attachment);
    }
}
