/*
 * Creates FSXViewModel objects for Dagger from a single ApiService provider. Each get call takes
 * one value and passes it to the constructor.
 */
package com.welrivo.xxp.viewmodel.fsx;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FSXViewModel_Factory implements Factory<FSXViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private FSXViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public FSXViewModel get() {
    // Each call returns a new view model.
    return newInstance(apiServiceProvider.get());
  }

  public static FSXViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    // The constructor is private, so create is the only way to obtain this factory.
    return new FSXViewModel_Factory(apiServiceProvider);
  }

  public static FSXViewModel newInstance(ApiService apiService) {
    return new FSXViewModel(apiService);
  }
}
