package com.group.chat.message.domain.services;

import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.usecase.messages.MessageRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationServiceInjector implements MembersInjector<NotificationService> {
  private final Provider<ChatHeadPresenter> presenterProvider;
  private final Provider<MessageRepository> messageRepositoryProvider;
  private final Provider<LocationModel> locationProvider;
  private final Provider<MmsSessionHelper> mmsSessionHelperProvider;
  private final Provider<AdUseCase> adUseCaseProvider;

  public NotificationServiceInjector(Provider<ChatHeadPresenter> presenterProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<LocationModel> locationProvider, Provider<MmsSessionHelper> mmsSessionHelperProvider, Provider<AdUseCase> adUseCaseProvider) {
    this.presenterProvider = presenterProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.locationProvider = locationProvider;
    this.mmsSessionHelperProvider = mmsSessionHelperProvider;
    this.adUseCaseProvider = adUseCaseProvider;
  }

  public static MembersInjector<NotificationService> create(Provider<ChatHeadPresenter> presenterProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<LocationModel> locationProvider, Provider<MmsSessionHelper> mmsSessionHelperProvider, Provider<AdUseCase> adUseCaseProvider) {
    return new NotificationServiceInjector(presenterProvider, messageRepositoryProvider, locationProvider, mmsSessionHelperProvider, adUseCaseProvider);
  }

  @Override
  public void injectMembers(NotificationService instance) {
    injectPresenter(instance, presenterProvider.get());
    injectMessageRepository(instance, messageRepositoryProvider.get());
    injectLocation(instance, locationProvider.get());
    injectMmsSessionHelper(instance, mmsSessionHelperProvider.get());
    injectAdUseCase(instance, adUseCaseProvider.get());
  }

  public static void injectPresenter(NotificationService instance, ChatHeadPresenter presenter) {
    instance.tileRepository = presenter;
  }

  public static void injectMessageRepository(NotificationService instance, MessageRepository messageRepository) {
    instance.messageRepository = messageRepository;
  }

  public static void injectLocation(NotificationService instance, LocationModel location) {
    instance.locationModel = location;
  }

  public static void injectMmsSessionHelper(NotificationService instance, MmsSessionHelper mmsSessionHelper) {
    instance.suggestionLoader = mmsSessionHelper;
  }

  public static void injectAdUseCase(NotificationService instance, AdUseCase adUseCase) {
    instance.tileStore = adUseCase;
  }
}
