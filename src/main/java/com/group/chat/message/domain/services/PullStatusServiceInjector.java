package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.sync.ConnectionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PullStatusServiceInjector implements MembersInjector<PullStatusService> {
  private final Provider<ConnectionHelper> connectionHelperProvider;

  public PullStatusServiceInjector(Provider<ConnectionHelper> connectionHelperProvider) {
    this.connectionHelperProvider = connectionHelperProvider;
  }

  public static MembersInjector<PullStatusService> create(Provider<ConnectionHelper> connectionHelperProvider) {
    return new PullStatusServiceInjector(connectionHelperProvider);
  }

  @Override
  public void injectMembers(PullStatusService instance) {
    injectConnectionHelper(instance, connectionHelperProvider.get());
  }

  public static void injectConnectionHelper(PullStatusService instance, ConnectionHelper connectionHelper) {
    instance.syncRepository = connectionHelper;
  }
}
