/*
 * Creates LQCXViewModel objects. An ApiService provider is captured once by create. On each get,
 * one ApiService is fetched from it and handed to newInstance, which calls the constructor.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LQCXViewModel_Factory implements Factory<LQCXViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private LQCXViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LQCXViewModel get() {
    // Fetches a fresh ApiService reference per call and always returns a newly constructed
    // ViewModel.
    return newInstance(apiServiceProvider.get());
  }

  public static LQCXViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new LQCXViewModel_Factory(apiServiceProvider);
  }

  /**
   * Direct constructor path for callers that supply the ApiService themselves.
   */
  public static LQCXViewModel newInstance(ApiService apiService) {
    return new LQCXViewModel(apiService);
  }
}
