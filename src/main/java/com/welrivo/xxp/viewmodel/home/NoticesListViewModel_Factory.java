/*
 * Builds NoticesListViewModel for Dagger from a single ApiService provider. create stores the
 * provider, and each get call asks it for a value and constructs a new ViewModel through
 * newInstance.
 */
package com.welrivo.xxp.viewmodel.home;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NoticesListViewModel_Factory implements Factory<NoticesListViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private NoticesListViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public NoticesListViewModel get() {
    // The provider is read per call, not when the factory is built.
    return newInstance(apiServiceProvider.get());
  }

  public static NoticesListViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new NoticesListViewModel_Factory(apiServiceProvider);
  }

  public static NoticesListViewModel newInstance(ApiService apiService) {
    return new NoticesListViewModel(apiService);
  }
}
