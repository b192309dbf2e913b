/*
 * Builds ZSJHViewModel objects for Dagger from an ApiService provider and a Context provider. Both
 * providers are captured by create, and each get call resolves them and passes the results to
 * newInstance.
 */
package com.welrivo.xxp.viewmodel.zsjh;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZSJHViewModel_Factory implements Factory<ZSJHViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Source of the Context given to the ViewModel alongside the ApiService.
   */
  private final Provider<Context> contextProvider;

  private ZSJHViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ZSJHViewModel get() {
    // Both providers are resolved on every call, ApiService first, so each ViewModel gets whatever
    // instances the providers return at that moment.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static ZSJHViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new ZSJHViewModel_Factory(apiServiceProvider, contextProvider);
  }

  /**
   * Constructs the ViewModel directly, with arguments in constructor order: ApiService, then
   * Context.
   */
  public static ZSJHViewModel newInstance(ApiService apiService, Context context) {
    return new ZSJHViewModel(apiService, context);
  }
}
