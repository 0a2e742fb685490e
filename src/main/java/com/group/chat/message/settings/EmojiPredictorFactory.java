/*
 * Dagger factory: each get reads a Context from the provider and builds a new EmojiPredictor from
 * it. Nothing is cached, so every call returns a separate instance with its own lazily loaded
 * dictionaries.
 */
package com.group.chat.message.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmojiPredictorFactory implements Factory<EmojiPredictor> {
  private final Provider<Context> contextProvider;

  public EmojiPredictorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EmojiPredictor get() {
    return newEmojiPredictor(contextProvider.get());
  }

  public static EmojiPredictorFactory create(Provider<Context> contextProvider) {
    return new EmojiPredictorFactory(contextProvider);
  }

  public static EmojiPredictor newEmojiPredictor(Context context) {
    return new EmojiPredictor(context);
  }
}
