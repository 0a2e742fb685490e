package com.group.chat.message.domain.entities;

/**
 * Body of a request for the tiles of an earlier message, by its id.
 */
public class ReferencedRequest {
    private final String reference;
    private final boolean sentByMe;

    public ReferencedRequest(String reference, boolean sentByMe) {
        this.reference = reference;
        this.sentByMe = sentByMe;
    }
}
