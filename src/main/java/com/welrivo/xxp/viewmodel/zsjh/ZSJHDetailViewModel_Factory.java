/*
 * Creates ZSJHDetailViewModel instances for Dagger from two providers, one for ApiService and one
 * for Context. The create method stores both providers, and every get call resolves them and
 * passes the results to newInstance in that order.
 */
package com.welrivo.xxp.viewmodel.zsjh;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZSJHDetailViewModel_Factory implements Factory<ZSJHDetailViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Supplies the Context given to the ViewModel as its second constructor argument.
   */
  private final Provider<Context> contextProvider;

  private ZSJHDetailViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ZSJHDetailViewModel get() {
    // Java evaluates arguments left to right, so the ApiService provider is queried before the
    // Context provider. A new ViewModel is returned on each call.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static ZSJHDetailViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new ZSJHDetailViewModel_Factory(apiServiceProvider, contextProvider);
  }

  /**
   * Argument order must match the ZSJHDetailViewModel constructor: ApiService first, then Context.
   */
  public static ZSJHDetailViewModel newInstance(ApiService apiService, Context context) {
    return new ZSJHDetailViewModel(apiService, context);
  }
}
