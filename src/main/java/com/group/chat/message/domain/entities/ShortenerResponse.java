package com.group.chat.message.domain.entities;

/**
 * Reply of the url shortener.
 */
public class ShortenerResponse {
}
