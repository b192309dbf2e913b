/*
 * Builds FileViewModel for Dagger. create stores the ApiService and Context providers, and each
 * get call pulls one value from each and hands them to newInstance, which constructs a new
 * FileViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FileViewModel_Factory implements Factory<FileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private FileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FileViewModel get() {
    // The providers are only stored by the constructor and are read here on every call, so
    // dependencies are resolved when a ViewModel is requested.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static FileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new FileViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static FileViewModel newInstance(ApiService apiService, Context context) {
    return new FileViewModel(apiService, context);
  }
}
