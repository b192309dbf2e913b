/*
 * Builds ForgotPasswordViewModel instances around an ApiService. create holds the ApiService
 * provider. get asks that provider for a service on every call and forwards it to newInstance, so
 * each get yields a new view model, while the service's lifetime is whatever the provider gives.
 */
package com.welrivo.xxp.auth.viewmodel;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ForgotPasswordViewModel_Factory implements Factory<ForgotPasswordViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private ForgotPasswordViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ForgotPasswordViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static ForgotPasswordViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new ForgotPasswordViewModel_Factory(apiServiceProvider);
  }

  /**
   * Usable on its own when an ApiService is already at hand, skipping the provider.
   */
  public static ForgotPasswordViewModel newInstance(ApiService apiService) {
    return new ForgotPasswordViewModel(apiService);
  }
}
