/*
 * Builds UpdateViewModel for Dagger. create stores the ApiService and Context providers, and each
 * get call pulls one value from each and passes them to newInstance, which constructs a new
 * UpdateViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private UpdateViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateViewModel get() {
    // The providers are only stored by the constructor and are read here on every call, so
    // dependencies are resolved when a ViewModel is requested.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new UpdateViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static UpdateViewModel newInstance(ApiService apiService, Context context) {
    return new UpdateViewModel(apiService, context);
  }
}
