/*
 * Produces a ContactRepository from a Scheduler and a ContactSearcher through
 * MessageModule.createFilterView. Construction only stores the Providers. get() resolves them,
 * Scheduler first, and delegates to the static provideView, which also lets callers with resolved
 * values skip building a factory.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.ContactSearcher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds contacts View from Scheduler and ContactSearcher via createFilterView. No instance is kept, so
 * each get() gives a new View.
 */
public final class ViewFactory implements Factory<com.group.chat.message.usecase.contacts.ContactRepository> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the ContactSearcher; the same type also feeds TripleFactory.
   */
  private final Provider<ContactSearcher> filterProvider;

  public ViewFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<ContactSearcher> filterProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.filterProvider = filterProvider;
  }

  /**
   * Has the same effect as the constructor; no Provider is queried here.
   */
  public static ViewFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<ContactSearcher> filterProvider) {
    return new ViewFactory(module, userProvider, filterProvider);
  }

  public static com.group.chat.message.usecase.contacts.ContactRepository provideView(MessageModule instance, Scheduler user,
      ContactSearcher info) {
    // Throws a NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(instance.createFilterView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.contacts.ContactRepository get() {
    return provideView(module, userProvider.get(), filterProvider.get());
  }
}
