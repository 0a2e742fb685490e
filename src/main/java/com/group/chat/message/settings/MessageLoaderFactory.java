package com.group.chat.message.settings;

import android.content.Context;

import d.c.b_2;

import i.a.a_2;

/**
 * Builds a MessageLoader from the context supplied by contextProvider.
 */
public final class MessageLoaderFactory implements b_2<MessageLoader> {

    private final a_2<Context> contextProvider;

    public MessageLoaderFactory(a_2<Context> contextProvider){

        this.contextProvider = contextProvider;
    }

    @Override
    public MessageLoader get() {
        // Each call creates a new loader; none is cached.
        return createLoader(contextProvider.get());
    }

    public static MessageLoaderFactory create(a_2<Context> contextProvider) {
        return new MessageLoaderFactory(contextProvider);
    }

    public static MessageLoader createLoader(Context context) {
        return new MessageLoader(context);
    }
}
