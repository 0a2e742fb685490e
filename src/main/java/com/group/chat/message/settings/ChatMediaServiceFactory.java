/*
 * Dagger factory that builds a new ChatMediaService from the Context its provider supplies each
 * time get is called; newInstance does the same for a given Context.
 */
package com.group.chat.message.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatMediaServiceFactory implements Factory<ChatMediaService> {
  private final Provider<Context> contextProvider;

  public ChatMediaServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatMediaService get() {
    // The provider is asked on every call, so no instance is cached here.
    return newInstance(contextProvider.get());
  }

  public static ChatMediaServiceFactory of(Provider<Context> contextProvider) {
    return new ChatMediaServiceFactory(contextProvider);
  }

  public static ChatMediaService newInstance(Context context) {
    return new ChatMediaService(context);
  }
}
