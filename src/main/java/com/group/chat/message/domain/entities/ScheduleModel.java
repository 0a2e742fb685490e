package com.group.chat.message.domain.entities;

import java.util.Date;

/**
 * When a message is to be sent, and the id of the scheduled message it replaces (-1 for a new
 * one).
 */
public class ScheduleModel {

    private final Date scheduledDate;
    private final int messageId;

    public ScheduleModel(Date scheduledDate, int messageId) {
        this.scheduledDate = scheduledDate;
        this.messageId = messageId;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public int getMessageId() {
        return messageId;
    }
}
