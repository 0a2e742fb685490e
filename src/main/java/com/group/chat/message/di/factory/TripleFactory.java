/*
 * Produces a ChatPresenter through MessageModule.createFilteredQuery, feeding it a Scheduler, a
 * MessageRepository and a ContactSearcher. All three Providers are stored at construction and
 * resolved only in get(), which passes the values to the static provideTriple. That method carries
 * the module call and the null check, so it also works for callers holding resolved values.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.settings.MessageRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * The only factory here with three inputs. It builds Triple from Scheduler, MessageRepository and
 * ContactSearcher via createFilteredQuery.
 */
public final class TripleFactory implements Factory<com.group.chat.message.usecase.chat.ChatPresenter> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the MessageRepository, forwarded as createFilteredQuery's second argument.
   */
  private final Provider<MessageRepository> queryProvider;

  /**
   * Supplies the ContactSearcher, forwarded as the third argument.
   */
  private final Provider<ContactSearcher> filterProvider;

  public TripleFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageRepository> queryProvider, Provider<ContactSearcher> filterProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.queryProvider = queryProvider;
    this.filterProvider = filterProvider;
  }

  public static TripleFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageRepository> queryProvider, Provider<ContactSearcher> filterProvider) {
    return new TripleFactory(module, userProvider, queryProvider, filterProvider);
  }

  public static com.group.chat.message.usecase.chat.ChatPresenter provideTriple(MessageModule instance, Scheduler user,
      MessageRepository targetProvider, ContactSearcher filterProvider) {
    // A null result throws a NullPointerException; MessageModule's own createFilteredQuery always
    // returns a new ChatPresenter.
    return Preconditions.checkNotNull(instance.createFilteredQuery(user, targetProvider, filterProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.chat.ChatPresenter get() {
    // Providers are read left to right: Scheduler, MessageRepository, then ContactSearcher. Each get()
    // yields a new Triple.
    return provideTriple(module, userProvider.get(), queryProvider.get(), filterProvider.get());
  }
}
