/*
 * Builds MessageLoader instances for dependency injection from a Dagger Provider of Context. get()
 * asks the provider for a context on every call and returns a new loader each time. createLoader
 * builds a loader directly from a context.
 */
package com.group.chat.message.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageLoaderFactory implements Factory<MessageLoader> {

    private final Provider<Context> contextProvider;

    public MessageLoaderFactory(Provider<Context> contextProvider){

        this.contextProvider = contextProvider;
    }

    @Override
    public MessageLoader get() {
        return createLoader(contextProvider.get());
    }

    public static MessageLoaderFactory create(Provider<Context> contextProvider) {
        return new MessageLoaderFactory(contextProvider);
    }

    public static MessageLoader createLoader(Context context) {
        return new MessageLoader(context);
    }
}
