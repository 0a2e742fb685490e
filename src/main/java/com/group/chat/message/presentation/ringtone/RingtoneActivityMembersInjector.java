package com.group.chat.message.presentation.ringtone;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RingtoneActivityMembersInjector implements MembersInjector<RingtoneActivity> {
  private final Provider<RingtonePresenter> presenterProvider;

  public RingtoneActivityMembersInjector(Provider<RingtonePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RingtoneActivity> create(Provider<RingtonePresenter> presenterProvider) {
    return new RingtoneActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(RingtoneActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(RingtoneActivity instance, RingtonePresenter presenter) {
    instance.presenter = presenter;
  }
}
