package com.group.chat.message.domain.services;

import com.group.chat.message.usecase.sync.ValidateHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ValidateServiceInjector implements MembersInjector<ValidateService> {
  private final Provider<ValidateHelper> validateHelperProvider;

  public ValidateServiceInjector(Provider<ValidateHelper> validateHelperProvider) {
    this.validateHelperProvider = validateHelperProvider;
  }

  public static MembersInjector<ValidateService> create(Provider<ValidateHelper> validateHelperProvider) {
    return new ValidateServiceInjector(validateHelperProvider);
  }

  @Override
  public void injectMembers(ValidateService instance) {
    injectValidateHelper(instance, validateHelperProvider.get());
  }

  public static void injectValidateHelper(ValidateService instance, ValidateHelper validateHelper) {
    instance.validationPresenter = validateHelper;
  }
}
