/*
 * Builds RatingListViewModel instances for Dagger: create stores the API service provider, and
 * each get fetches a service from it and passes it to newInstance, so every call constructs a new
 * view model.
 */
package com.welrivo.xxp.viewmodel.yxk.rating;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RatingListViewModel_Factory implements Factory<RatingListViewModel> {
  private final Provider<ApiService> apiProvider;

  private RatingListViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RatingListViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RatingListViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new RatingListViewModel_Factory(apiProvider);
  }

  /**
   * Skips the provider; the caller supplies the service.
   */
  public static RatingListViewModel newInstance(ApiService api) {
    return new RatingListViewModel(api);
  }
}
