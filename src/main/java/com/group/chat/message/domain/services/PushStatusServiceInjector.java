package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.sync.ConnectionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushStatusServiceInjector implements MembersInjector<PushStatusService> {
  private final Provider<ConnectionHelper> connectionHelperProvider;

  public PushStatusServiceInjector(Provider<ConnectionHelper> connectionHelperProvider) {
    this.connectionHelperProvider = connectionHelperProvider;
  }

  public static MembersInjector<PushStatusService> create(Provider<ConnectionHelper> connectionHelperProvider) {
    return new PushStatusServiceInjector(connectionHelperProvider);
  }

  @Override
  public void injectMembers(PushStatusService instance) {
    injectConnectionHelper(instance, connectionHelperProvider.get());
  }

  public static void injectConnectionHelper(PushStatusService instance, ConnectionHelper connectionHelper) {
    instance.syncRepository = connectionHelper;
  }
}
