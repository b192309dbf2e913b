/*
 * Builds BannerViewModel for Dagger. create stores the ApiService and Context providers, and each
 * get call pulls one value from each and passes them to newInstance, which constructs a new
 * BannerViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BannerViewModel_Factory implements Factory<BannerViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private BannerViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BannerViewModel get() {
    // The providers are only stored by the constructor and are read here on every call, so
    // dependencies are resolved when a ViewModel is requested.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static BannerViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new BannerViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static BannerViewModel newInstance(ApiService apiService, Context context) {
    return new BannerViewModel(apiService, context);
  }
}
