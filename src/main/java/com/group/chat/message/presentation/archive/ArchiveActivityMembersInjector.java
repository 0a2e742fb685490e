package com.group.chat.message.presentation.archive;

import com.group.chat.message.presentation.messenger.MessengerPresenter;

import dagger.MembersInjector;

public final class ArchiveActivityMembersInjector implements MembersInjector<ArchiveActivity> {

  /**
   * Sets the presenter field, which onCreate needs before building the adapter.
   */
  public static void injectPresenter(ArchiveActivity instance, MessengerPresenter presenter) {
    instance.presenter = presenter;
  }
}
