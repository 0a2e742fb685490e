/*
 * Produces a RingtoneUseCase from a Scheduler and a Session through
 * MessageModule.createSessionView. The two Providers are stored at construction and queried only
 * inside get(), which hands the resolved values to the static provideItem. That static method can
 * also be called directly with values already in hand.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.Session;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds session Item from Scheduler and Session via createSessionView. Each get() reads both providers
 * and returns a new Item.
 */
public final class ItemFactory implements Factory<com.group.chat.message.usecase.ringtone.RingtoneUseCase> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  private final Provider<Session> sessionProvider;

  public ItemFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<Session> sessionProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.sessionProvider = sessionProvider;
  }

  public static ItemFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<Session> sessionProvider) {
    return new ItemFactory(module, userProvider, sessionProvider);
  }

  public static com.group.chat.message.usecase.ringtone.RingtoneUseCase provideItem(MessageModule instance, Scheduler chatUser,
      Session info) {
    // MessageModule's own createSessionView returns a newly constructed object, so this check only
    // fires if a same-package subclass overrides it to return null.
    return Preconditions.checkNotNull(instance.createSessionView(chatUser, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.ringtone.RingtoneUseCase get() {
    return provideItem(module, userProvider.get(), sessionProvider.get());
  }
}
