/*
 * Supplies MakeVipViewModel to Dagger. The create method stores an ApiService provider, and each
 * get call fetches an ApiService and passes it to newInstance, which runs the constructor. Nothing
 * is cached here, so every get builds a new view model.
 */
package com.welrivo.xxp.viewmodel.profile;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MakeVipViewModel_Factory implements Factory<MakeVipViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private MakeVipViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MakeVipViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static MakeVipViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new MakeVipViewModel_Factory(apiServiceProvider);
  }

  public static MakeVipViewModel newInstance(ApiService apiService) {
    return new MakeVipViewModel(apiService);
  }
}
