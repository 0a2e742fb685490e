/*
 * Produces a ChatActionUseCase through MessageModule.createQuery from a Scheduler and a
 * MessageRepository. The Providers are stored at construction and resolved in get(), Scheduler
 * first. They are then passed to the static provideTarget, which does the module call and the null
 * check.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.MessageRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds ChatActionUseCase from Scheduler and MessageRepository via createQuery. Each get() returns a new
 * instance; MessageRepository is also an input of TripleFactory.
 */
public final class TargetFactory implements Factory<com.group.chat.message.usecase.ChatActionUseCase> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the MessageRepository given to createQuery as its second argument.
   */
  private final Provider<MessageRepository> queryProvider;

  public TargetFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageRepository> queryProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.queryProvider = queryProvider;
  }

  public static TargetFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageRepository> queryProvider) {
    return new TargetFactory(module, userProvider, queryProvider);
  }

  public static com.group.chat.message.usecase.ChatActionUseCase provideTarget(MessageModule instance,
      Scheduler user, MessageRepository info) {
    // MessageModule's own createQuery constructs a new object each time, so this check only fires
    // if a same-package subclass override returns null.
    return Preconditions.checkNotNull(instance.createQuery(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.ChatActionUseCase get() {
    return provideTarget(module, userProvider.get(), queryProvider.get());
  }
}
