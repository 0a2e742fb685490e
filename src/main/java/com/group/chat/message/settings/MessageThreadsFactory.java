package com.group.chat.message.settings;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() builds a new MessageThreads from the provider's current activity on every call; nothing is
 * cached.
 */
public final class MessageThreadsFactory implements Factory<MessageThreads> {
  private final Provider<Activity> activityProvider;

  public MessageThreadsFactory(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static MessageThreadsFactory create(Provider<Activity> activityProvider) {
    return new MessageThreadsFactory(activityProvider);
  }

  /**
   * Builds directly from an activity, bypassing the provider.
   */
  public static MessageThreads newInstance(Activity activity) {
    return new MessageThreads(activity);
  }

  @Override
  public MessageThreads get() {
    return newInstance(activityProvider.get());
  }
}
