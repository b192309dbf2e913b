/*
 * Builds CirclePageViewModel from an ApiService and an Application. get() resolves both providers
 * each time and passes the results to newInstance, which constructs a new view model per call.
 */
package com.welrivo.xxp.viewmodel.yxk;

import android.app.Application;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CirclePageViewModel_Factory implements Factory<CirclePageViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Application> appProvider;

  private CirclePageViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public CirclePageViewModel get() {
    // The service provider is resolved before the application provider, matching the constructor's
    // parameter order.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  /**
   * Only captures the two providers. Resolution waits until get() is called.
   */
  public static CirclePageViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    return new CirclePageViewModel_Factory(apiServiceProvider, appProvider);
  }

  /**
   * Constructs directly from dependencies the caller already has, skipping provider lookup.
   */
  public static CirclePageViewModel newInstance(ApiService apiService, Application app) {
    return new CirclePageViewModel(apiService, app);
  }
}
