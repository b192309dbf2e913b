/*
 * Builds MajorViewModel objects for Dagger from an ApiService provider. The create method stores
 * the provider, and each get call asks it for an ApiService and passes that to newInstance.
 */
package com.welrivo.xxp.viewmodel.zyk;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MajorViewModel_Factory implements Factory<MajorViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private MajorViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MajorViewModel get() {
    // Constructs a new ViewModel on every call. Whether each one receives the same ApiService
    // depends on the provider's scope.
    return newInstance(apiServiceProvider.get());
  }

  public static MajorViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new MajorViewModel_Factory(apiServiceProvider);
  }

  /**
   * Lets callers build the ViewModel directly from an ApiService they already hold, without going
   * through a provider.
   */
  public static MajorViewModel newInstance(ApiService apiService) {
    return new MajorViewModel(apiService);
  }
}
