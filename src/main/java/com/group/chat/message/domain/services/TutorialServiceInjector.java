/*
 * Dagger members injector for TutorialService. injectMembers draws a ChatHeadPresenter and a
 * LocationModel from their providers and writes them into the service's messageLoader and location
 * fields through the static inject methods.
 */
package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.domain.entities.LocationModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TutorialServiceInjector implements MembersInjector<TutorialService> {
  private final Provider<ChatHeadPresenter> messageLoaderProvider;
  private final Provider<LocationModel> locationProvider;

  public TutorialServiceInjector(Provider<ChatHeadPresenter> messageLoaderProvider, Provider<LocationModel> locationProvider) {
    this.messageLoaderProvider = messageLoaderProvider;
    this.locationProvider = locationProvider;
  }

  /**
   * Static factory equivalent to the constructor; each call returns a new injector.
   */
  public static MembersInjector<TutorialService> create(Provider<ChatHeadPresenter> messageLoaderProvider, Provider<LocationModel> locationProvider) {
    return new TutorialServiceInjector(messageLoaderProvider, locationProvider);
  }

  @Override
  public void injectMembers(TutorialService instance) {
    injectMessageLoader(instance, messageLoaderProvider.get());
    // The two fields are set independently, and loadTutorial needs both: messageLoader for
    // referenced tiles and location for web views.
    injectLocation(instance, locationProvider.get());
  }

  public static void injectMessageLoader(TutorialService instance, ChatHeadPresenter messageLoader) {
    // Direct field writes like this one require the target fields to be visible within the
    // package.
    instance.messageLoader = messageLoader;
  }

  public static void injectLocation(TutorialService instance, LocationModel location) {
    instance.location = location;
  }

}
