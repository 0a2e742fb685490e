package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.chat.ChatHeadPresenter;

import io.reactivex.Scheduler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatHeadServiceInjector implements MembersInjector<ChatHeadService> {
  private final Provider<ChatHeadPresenter> presenterProvider;
  private final Provider<Scheduler> schedulerProvider;

  public ChatHeadServiceInjector(Provider<ChatHeadPresenter> presenterProvider, Provider<Scheduler> schedulerProvider) {
    this.presenterProvider = presenterProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static MembersInjector<ChatHeadService> create(Provider<ChatHeadPresenter> presenterProvider, Provider<Scheduler> schedulerProvider) {
    return new ChatHeadServiceInjector(presenterProvider, schedulerProvider);
  }

  @Override
  public void injectMembers(ChatHeadService instance) {
    injectPresenter(instance, presenterProvider.get());
    injectScheduler(instance, schedulerProvider.get());
  }

  public static void injectPresenter(ChatHeadService instance, ChatHeadPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectScheduler(ChatHeadService instance, Scheduler scheduler) {
    instance.scheduler = scheduler;
  }
}
