/*
 * Builds YXKViewModel from an ApiService and a Context. get() resolves both providers on each call
 * and passes them to newInstance, which returns a new view model every time.
 */
package com.welrivo.xxp.viewmodel.yxk;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class YXKViewModel_Factory implements Factory<YXKViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private YXKViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public YXKViewModel get() {
    // The service provider is resolved first, then the context provider, matching the
    // constructor's parameter order.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  /**
   * Stores the two providers unresolved, so nothing is looked up until get().
   */
  public static YXKViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new YXKViewModel_Factory(apiServiceProvider, contextProvider);
  }

  /**
   * Direct construction for callers that already hold a service and a context.
   */
  public static YXKViewModel newInstance(ApiService apiService, Context context) {
    return new YXKViewModel(apiService, context);
  }
}
