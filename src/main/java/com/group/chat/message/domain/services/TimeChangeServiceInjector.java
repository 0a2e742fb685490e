package com.group.chat.message.domain.services;

import com.group.chat.message.core.usecase.verification.ConnectionHelper;

import dagger.MembersInjector;

public final class TimeChangeServiceInjector implements MembersInjector<TimeChangeService> {
  /**
   * Writes the ConnectionHelper straight into the syncRepository field.
   */
  public static void injectPresenter(TimeChangeService instance, ConnectionHelper presenter) {
    instance.syncRepository = presenter;
  }

}
