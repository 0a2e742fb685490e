package com.group.chat.message.settings;

import android.app.Activity;

import d.c.b_2;

import i.a.a_2;

/**
 * Each get() resolves the activity from the provider at that moment and builds a new
 * ContactSearcher, so instances are never shared.
 */
public final class ContactSearcherFactory implements b_2<ContactSearcher> {
  private final a_2<Activity> activityProvider;

  public ContactSearcherFactory(a_2<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public ContactSearcher get() {
    return newInstance(activityProvider.get());
  }

  public static ContactSearcherFactory of(a_2<Activity> activityProvider) {
    return new ContactSearcherFactory(activityProvider);
  }

  public static ContactSearcher newInstance(Activity activity) {
    return new ContactSearcher(activity);
  }
}
