/*
 * Builds RegisterViewModel instances from an ApiService supplied by a provider. create wraps the
 * provider once. Each later get call asks the provider for an ApiService and passes it to
 * newInstance, which calls the constructor directly.
 */
package com.welrivo.xxp.auth.viewmodel;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private RegisterViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public RegisterViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static RegisterViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new RegisterViewModel_Factory(apiServiceProvider);
  }

  /**
   * Needs no provider, so a caller that already holds an ApiService can build the view model
   * directly.
   */
  public static RegisterViewModel newInstance(ApiService apiService) {
    return new RegisterViewModel(apiService);
  }
}
