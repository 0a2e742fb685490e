package com.group.chat.message;

import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.data.persistance.RetryEntryDao;
import com.group.chat.message.presentation.messenger.NativeAdManager;

import dagger.MembersInjector;

/**
 * Each method only assigns a field, with no null check, so the injections can run in any order.
 */
public final class AndroidApplicationInjector implements MembersInjector<AndroidApplication> {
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
