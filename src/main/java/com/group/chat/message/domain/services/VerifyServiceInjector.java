package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.sync.VerificationPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifyServiceInjector implements MembersInjector<VerifyService> {
  private final Provider<VerificationPresenter> verificationPresenterProvider;

  public VerifyServiceInjector(Provider<VerificationPresenter> verificationPresenterProvider) {
    this.verificationPresenterProvider = verificationPresenterProvider;
  }

  public static MembersInjector<VerifyService> create(Provider<VerificationPresenter> verificationPresenterProvider) {
    return new VerifyServiceInjector(verificationPresenterProvider);
  }

  @Override
  public void injectMembers(VerifyService instance) {
    injectVerificationPresenter(instance, verificationPresenterProvider.get());
  }

  public static void injectVerificationPresenter(VerifyService instance, VerificationPresenter verificationPresenter) {
    instance.verificationPresenter = verificationPresenter;
  }
}
