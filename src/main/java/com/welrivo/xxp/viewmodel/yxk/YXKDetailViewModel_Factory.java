/*
 * Builds YXKDetailViewModel from an ApiService and an Application. get() resolves both providers
 * on each call and hands the results to newInstance, which constructs a new view model.
 */
package com.welrivo.xxp.viewmodel.yxk;

import android.app.Application;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class YXKDetailViewModel_Factory implements Factory<YXKDetailViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Application> appProvider;

  private YXKDetailViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public YXKDetailViewModel get() {
    // The service is fetched first, then the application, in the same order as the constructor's
    // parameters.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  /**
   * Captures both providers without resolving them, so dependency lookup happens only inside
   * get().
   */
  public static YXKDetailViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    return new YXKDetailViewModel_Factory(apiServiceProvider, appProvider);
  }

  /**
   * Constructs directly when both the service and the application are already available.
   */
  public static YXKDetailViewModel newInstance(ApiService apiService, Application app) {
    return new YXKDetailViewModel(apiService, app);
  }
}
