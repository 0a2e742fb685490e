package com.group.chat.message.presentation.archive;

import com.group.chat.message.presentation.messenger.MessengerPresenter;

import d.b_2;

public final class ArchiveActivityMembersInjector implements b_2<ArchiveActivity> {

  /**
   * Sets the presenter field, which onCreate needs before building the adapter.
   */
  public static void injectPresenter(ArchiveActivity instance, MessengerPresenter presenter) {
    instance.presenter = presenter;
  }
}
