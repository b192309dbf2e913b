/*
 * Builds NoticeViewModel for Dagger from an ApiService and an Application, not a plain Context.
 * create stores both providers, and each get call reads them and passes the values to newInstance,
 * which constructs a new NoticeViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

import android.app.Application;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NoticeViewModel_Factory implements Factory<NoticeViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Application> appProvider;

  private NoticeViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public NoticeViewModel get() {
    // The providers are read on each call rather than at construction, so each request resolves
    // its dependencies afresh.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  public static NoticeViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Application> appProvider) {
    return new NoticeViewModel_Factory(apiServiceProvider, appProvider);
  }

  public static NoticeViewModel newInstance(ApiService apiService, Application app) {
    return new NoticeViewModel(apiService, app);
  }
}
