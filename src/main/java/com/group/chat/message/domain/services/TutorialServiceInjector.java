package com.group.chat.message.domain.services;

import com.group.chat.message.core.usecase.chathead.ChatHeadPresenter;
import com.group.chat.message.domain.entities.LocationModel;

import dagger.MembersInjector;

/**
 * Writes TutorialService's fields directly, so messageLoader and location must not be made
 * private.
 */
public final class TutorialServiceInjector implements MembersInjector<TutorialService> {
  public static void injectMessageLoader(TutorialService instance, ChatHeadPresenter messageLoader) {
    instance.messageLoader = messageLoader;
  }

  public static void injectLocation(TutorialService instance, LocationModel location) {
    instance.location = location;
  }

}
