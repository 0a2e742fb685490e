/*
 * Dagger factory that builds a new ContactSearcher around the Activity its provider supplies on
 * each get call; newInstance does the same for a given Activity.
 */
package com.group.chat.message.settings;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactSearcherFactory implements Factory<ContactSearcher> {
  private final Provider<Activity> activityProvider;

  public ContactSearcherFactory(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public ContactSearcher get() {
    // The provider is asked on every call, so no instance is cached here.
    return newInstance(activityProvider.get());
  }

  public static ContactSearcherFactory of(Provider<Activity> activityProvider) {
    return new ContactSearcherFactory(activityProvider);
  }

  public static ContactSearcher newInstance(Activity activity) {
    return new ContactSearcher(activity);
  }
}
