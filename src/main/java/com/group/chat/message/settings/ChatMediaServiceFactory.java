package com.group.chat.message.settings;

import android.content.Context;

import d.c.b_2;

import i.a.a_2;

/**
 * Each get() resolves the context from the provider at that moment and builds a new
 * ChatMediaService, so instances are never shared.
 */
public final class ChatMediaServiceFactory implements b_2<ChatMediaService> {
  private final a_2<Context> contextProvider;

  public ChatMediaServiceFactory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatMediaService get() {
    return newInstance(contextProvider.get());
  }

  public static ChatMediaServiceFactory of(a_2<Context> contextProvider) {
    return new ChatMediaServiceFactory(contextProvider);
  }

  public static ChatMediaService newInstance(Context context) {
    return new ChatMediaService(context);
  }
}
