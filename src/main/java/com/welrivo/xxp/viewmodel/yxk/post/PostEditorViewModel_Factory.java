/*
 * Builds PostEditorViewModel instances for Dagger: create stores the API service provider, and
 * each get fetches a service from it and passes it to newInstance, so every call constructs a new
 * view model.
 */
package com.welrivo.xxp.viewmodel.yxk.post;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PostEditorViewModel_Factory implements Factory<PostEditorViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private PostEditorViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PostEditorViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static PostEditorViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new PostEditorViewModel_Factory(apiServiceProvider);
  }

  /**
   * Skips the provider; the caller supplies the service.
   */
  public static PostEditorViewModel newInstance(ApiService apiService) {
    return new PostEditorViewModel(apiService);
  }
}
