package com.group.chat.message.settings;

import android.app.Activity;

import d.c.b_2;

import i.a.a_2;

/**
 * get() builds a new MessageThreads from the provider's current activity on every call; nothing is
 * cached.
 */
public final class MessageThreadsFactory implements b_2<MessageThreads> {
  private final a_2<Activity> activityProvider;

  public MessageThreadsFactory(a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static MessageThreadsFactory create(a_2<Activity> activityProvider) {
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
