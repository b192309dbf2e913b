/*
 * Builds NewsViewModel for Dagger. create stores the ApiService and Context providers, and each
 * get call pulls one value from each and hands them to newInstance, which constructs a new
 * NewsViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NewsViewModel_Factory implements Factory<NewsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private NewsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NewsViewModel get() {
    // The providers are only stored by the constructor and are read here on every call, so
    // dependencies are resolved when a ViewModel is requested.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static NewsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new NewsViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static NewsViewModel newInstance(ApiService apiService, Context context) {
    return new NewsViewModel(apiService, context);
  }
}
