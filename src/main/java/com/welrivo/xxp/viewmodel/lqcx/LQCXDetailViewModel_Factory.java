/*
 * Builds LQCXDetailViewModel objects for Dagger. create wraps an ApiService provider. Each get
 * asks that provider for an ApiService and passes it to newInstance, which calls the constructor.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LQCXDetailViewModel_Factory implements Factory<LQCXDetailViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private LQCXDetailViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LQCXDetailViewModel get() {
    // The provider is queried on every call, so whether instances share one ApiService depends on
    // how that provider is scoped. Each call constructs a new ViewModel.
    return newInstance(apiServiceProvider.get());
  }

  public static LQCXDetailViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new LQCXDetailViewModel_Factory(apiServiceProvider);
  }

  /**
   * Lets a caller that already holds an ApiService construct the ViewModel without going through a
   * provider.
   */
  public static LQCXDetailViewModel newInstance(ApiService apiService) {
    return new LQCXDetailViewModel(apiService);
  }
}
