/*
 * Creates ZCWJViewModel instances for Dagger. The create method captures an ApiService provider,
 * and get resolves that provider and hands the ApiService to newInstance.
 */
package com.welrivo.xxp.viewmodel.zcwj;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZCWJViewModel_Factory implements Factory<ZCWJViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private ZCWJViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ZCWJViewModel get() {
    // Each call returns a fresh ViewModel, with the ApiService fetched from the provider at that
    // moment.
    return newInstance(apiServiceProvider.get());
  }

  public static ZCWJViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new ZCWJViewModel_Factory(apiServiceProvider);
  }

  /**
   * Direct construction path for callers that already hold an ApiService.
   */
  public static ZCWJViewModel newInstance(ApiService apiService) {
    return new ZCWJViewModel(apiService);
  }
}
