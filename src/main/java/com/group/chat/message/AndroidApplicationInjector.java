/*
 * Fills the three dependency fields of an AndroidApplication from Dagger providers. create wraps
 * the three providers in an injector. injectMembers asks each provider for one value and hands it
 * to a static setter that writes the matching field directly, in the order NativeAdManager,
 * RcsGroupDao, RetryEntryDao. Each static setter can also be called on its own to set a single
 * field.
 */
package com.group.chat.message;

import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.data.persistance.RetryEntryDao;
import com.group.chat.message.presentation.messenger.NativeAdManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AndroidApplicationInjector implements MembersInjector<AndroidApplication> {
  private final Provider<NativeAdManager> messengerProvider;
  private final Provider<RcsGroupDao> repositoryProvider;
  private final Provider<RetryEntryDao> storageProvider;

  public AndroidApplicationInjector(Provider<NativeAdManager> messengerProvider, Provider<RcsGroupDao> repositoryProvider, Provider<RetryEntryDao> storageProvider) {
    this.messengerProvider = messengerProvider;
    this.repositoryProvider = repositoryProvider;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<AndroidApplication> create(Provider<NativeAdManager> messengerProvider, Provider<RcsGroupDao> repositoryProvider, Provider<RetryEntryDao> storageProvider) {
    return new AndroidApplicationInjector(messengerProvider, repositoryProvider, storageProvider);
  }

  @Override
  public void injectMembers(AndroidApplication instance) {
    // Every injectMembers call runs get() on each provider again, so whether the instance is
    // shared or new depends on how that provider is scoped.
    injectMessenger(instance, messengerProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectStorage(instance, storageProvider.get());
  }

  public static void injectMessenger(AndroidApplication instance, NativeAdManager messenger) {
    instance.nativeAdManager = messenger;
  }

  public static void injectRepository(AndroidApplication instance, RcsGroupDao repository) {
    instance.rcsGroupDao = repository;
  }

  public static void injectStorage(AndroidApplication instance, RetryEntryDao storage) {
    instance.retryEntryDao = storage;
  }
}
