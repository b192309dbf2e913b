/*
 * Builds XYSJViewModel from an ApiService and an Application. create() captures one provider for
 * each, and get() resolves both and passes them to newInstance, which returns a new view model
 * every time.
 */
package com.welrivo.xxp.viewmodel.xysj;

import android.app.Application;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class XYSJViewModel_Factory implements Factory<XYSJViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Application> applicationProvider;

  private XYSJViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Application> applicationProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public XYSJViewModel get() {
    // Both providers are resolved on every call, in argument order: the service first, then the
    // application.
    return newInstance(apiServiceProvider.get(), applicationProvider.get());
  }

  /**
   * Neither provider is resolved here, so building the factory has no side effects on the
   * dependencies.
   */
  public static XYSJViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Application> applicationProvider) {
    return new XYSJViewModel_Factory(apiServiceProvider, applicationProvider);
  }

  /**
   * Use this to construct directly when both dependencies are already in hand, bypassing the
   * providers.
   */
  public static XYSJViewModel newInstance(ApiService apiService, Application application) {
    return new XYSJViewModel(apiService, application);
  }
}
