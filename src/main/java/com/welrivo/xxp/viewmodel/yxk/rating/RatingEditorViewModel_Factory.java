/*
 * Builds RatingEditorViewModel instances for Dagger: create stores the API service provider, and
 * each get fetches a service from it and passes it to newInstance, so every call constructs a new
 * view model.
 */
package com.welrivo.xxp.viewmodel.yxk.rating;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RatingEditorViewModel_Factory implements Factory<RatingEditorViewModel> {
  private final Provider<ApiService> apiProvider;

  private RatingEditorViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RatingEditorViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RatingEditorViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new RatingEditorViewModel_Factory(apiProvider);
  }

  /**
   * Skips the provider; the caller supplies the service.
   */
  public static RatingEditorViewModel newInstance(ApiService api) {
    return new RatingEditorViewModel(api);
  }
}
