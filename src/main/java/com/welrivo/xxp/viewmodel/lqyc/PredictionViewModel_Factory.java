/*
 * Produces PredictionViewModel objects. create stores an ApiService provider. Every get draws one
 * ApiService from it and forwards it to newInstance, which invokes the constructor.
 */
package com.welrivo.xxp.viewmodel.lqyc;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PredictionViewModel_Factory implements Factory<PredictionViewModel> {
  private final Provider<ApiService> apiProvider;

  private PredictionViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PredictionViewModel get() {
    // Each call builds a new ViewModel. The provider's scoping decides whether the ApiService is
    // reused across calls.
    return newInstance(apiProvider.get());
  }

  public static PredictionViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new PredictionViewModel_Factory(apiProvider);
  }

  /**
   * Constructs the ViewModel straight from a given ApiService, skipping any provider.
   */
  public static PredictionViewModel newInstance(ApiService api) {
    return new PredictionViewModel(api);
  }
}
