package com.group.chat.message.domain.services;

import android.content.Context;

import com.group.chat.message.domain.entities.MmsModel;
import com.stfalcon.chatkit.commons.e.c_2;

/**
 * A stored MMS part handed on as an attachment: its content uri, content id and type.
 */
public class MmsAttachment implements c_2 {

    private final MmsModel part;

    public MmsAttachment(Context context, MmsModel part) {
        this.part = part;
    }

    @Override
    public String getContent() {
        return part.getContentUri();
    }

    @Override
    public String getContentId() {
        return part.getContentId();
    }

    @Override
    public String getMimeType() {
        return part.getMimeType();
    }
}
