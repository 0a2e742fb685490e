package com.group.chat.message.common.messagesfilterer;

/**
 * The on-device intent model: tells whether a message asks for something tiles can offer.
 */
public interface IntentFilterer {
    boolean hasIntent(String text);
}
