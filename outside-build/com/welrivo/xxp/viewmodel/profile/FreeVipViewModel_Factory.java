/*
 * Supplies FreeVipViewModel to Dagger. The create method stores an ApiService provider, and each
 * get call fetches an ApiService and passes it to newInstance, which runs the constructor. Nothing
 * is cached here, so every get builds a new view model.
 */
package com.welrivo.xxp.viewmodel.profile;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FreeVipViewModel_Factory implements Factory<FreeVipViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private FreeVipViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public FreeVipViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static FreeVipViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new FreeVipViewModel_Factory(apiServiceProvider);
  }

  public static FreeVipViewModel newInstance(ApiService apiService) {
    return new FreeVipViewModel(apiService);
  }
}
