/*
 * Supplies VipOrdersViewModel to Dagger. The create method stores an ApiService provider, and each
 * get call fetches an ApiService and passes it to newInstance, which runs the constructor. Nothing
 * is cached here, so every get builds a new view model.
 */
package com.welrivo.xxp.viewmodel.profile;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VipOrdersViewModel_Factory implements Factory<VipOrdersViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private VipOrdersViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public VipOrdersViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static VipOrdersViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new VipOrdersViewModel_Factory(apiServiceProvider);
  }

  public static VipOrdersViewModel newInstance(ApiService apiService) {
    return new VipOrdersViewModel(apiService);
  }
}
