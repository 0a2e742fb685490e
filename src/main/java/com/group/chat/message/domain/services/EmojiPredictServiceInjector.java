package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmojiPredictServiceInjector implements MembersInjector<EmojiPredictService> {
  private final Provider<EmojiPredictorUseCase> emojiPredictorProvider;

  public EmojiPredictServiceInjector(Provider<EmojiPredictorUseCase> emojiPredictorProvider) {
    this.emojiPredictorProvider = emojiPredictorProvider;
  }

  public static MembersInjector<EmojiPredictService> create(Provider<EmojiPredictorUseCase> emojiPredictorProvider) {
    return new EmojiPredictServiceInjector(emojiPredictorProvider);
  }

  @Override
  public void injectMembers(EmojiPredictService instance) {
    injectEmojiPredictor(instance, emojiPredictorProvider.get());
  }

  public static void injectEmojiPredictor(EmojiPredictService instance, EmojiPredictorUseCase emojiPredictor) {
    instance.emojiPredictor = emojiPredictor;
  }
}
