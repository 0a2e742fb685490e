/*
 * Dagger members injector that sets the syncRepository field of a TimeChangeService to a
 * ConnectionHelper taken from a provider; injectMembers asks the provider once per call and passes
 * the result to injectPresenter.
 */
package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.sync.ConnectionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimeChangeServiceInjector implements MembersInjector<TimeChangeService> {
  private final Provider<ConnectionHelper> presenterProvider;

  public TimeChangeServiceInjector(Provider<ConnectionHelper> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TimeChangeService> create(Provider<ConnectionHelper> presenterProvider) {
    return new TimeChangeServiceInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TimeChangeService instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TimeChangeService instance, ConnectionHelper presenter) {
    // This writes the field directly, so syncRepository must be visible within this package and
    // cannot be private.
    instance.syncRepository = presenter;
  }

}
