/*
 * Builds MainViewModel objects from two providers captured by create, one for ApiService and one
 * for an Android Context. On each get, both providers are queried and the results are passed in
 * that order to newInstance, which calls the two-argument constructor.
 */
package com.welrivo.xxp.viewmodel.main;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private MainViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainViewModel get() {
    // Both providers are read on every call, apiService first and then context, matching the
    // constructor's parameter order. Swapping them would not compile, since the types differ.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static MainViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new MainViewModel_Factory(apiServiceProvider, contextProvider);
  }

  /**
   * Used when both dependencies are already at hand. Argument order must match the constructor:
   * ApiService, then Context.
   */
  public static MainViewModel newInstance(ApiService apiService, Context context) {
    return new MainViewModel(apiService, context);
  }
}
