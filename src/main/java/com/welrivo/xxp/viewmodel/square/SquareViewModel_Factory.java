/*
 * Builds SquareViewModel from an ApiService. get() pulls a service from the provider and hands it
 * to newInstance, so each call yields a fresh view model.
 */
package com.welrivo.xxp.viewmodel.square;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SquareViewModel_Factory implements Factory<SquareViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private SquareViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SquareViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  /**
   * Only wraps the provider. No ApiService is fetched until get() runs.
   */
  public static SquareViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SquareViewModel_Factory(apiServiceProvider);
  }

  /**
   * Direct construction for callers that already hold a service, without going through a provider.
   */
  public static SquareViewModel newInstance(ApiService apiService) {
    return new SquareViewModel(apiService);
  }
}
