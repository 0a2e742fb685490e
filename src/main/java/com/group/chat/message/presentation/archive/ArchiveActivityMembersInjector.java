/*
 * Dagger members injector for ArchiveActivity. Each call to injectMembers pulls a
 * MessengerPresenter from the provider and assigns it to the activity's package-private presenter
 * field through the static injectPresenter. Callers that already hold a presenter can use
 * injectPresenter directly.
 */
package com.group.chat.message.presentation.archive;

import com.group.chat.message.presentation.messenger.MessengerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ArchiveActivityMembersInjector implements MembersInjector<ArchiveActivity> {
  private final Provider<MessengerPresenter> presenterProvider;

  public ArchiveActivityMembersInjector(Provider<MessengerPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ArchiveActivity> create(Provider<MessengerPresenter> presenterProvider) {
    return new ArchiveActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ArchiveActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }


  public static void injectPresenter(ArchiveActivity instance, MessengerPresenter presenter) {
    instance.presenter = presenter;
  }
}
