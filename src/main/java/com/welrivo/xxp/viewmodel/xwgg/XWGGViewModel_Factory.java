/*
 * Builds XWGGViewModel from an ApiService. get() asks the provider for a service on each call and
 * passes it to newInstance, which constructs a new view model.
 */
package com.welrivo.xxp.viewmodel.xwgg;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class XWGGViewModel_Factory implements Factory<XWGGViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private XWGGViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public XWGGViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  /**
   * Stores the provider unresolved, so the service is obtained lazily inside get().
   */
  public static XWGGViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new XWGGViewModel_Factory(apiServiceProvider);
  }

  /**
   * Constructs directly, for callers that already hold an ApiService.
   */
  public static XWGGViewModel newInstance(ApiService apiService) {
    return new XWGGViewModel(apiService);
  }
}
