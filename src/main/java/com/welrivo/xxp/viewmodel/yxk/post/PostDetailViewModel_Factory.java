/*
 * Builds PostDetailViewModel instances for Dagger from three providers kept for the factory's
 * life. create only stores the providers; each get asks every provider for a value, in the order
 * saved state, API service, application, and hands them to newInstance, so every call yields a new
 * view model.
 */
package com.welrivo.xxp.viewmodel.yxk.post;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PostDetailViewModel_Factory implements Factory<PostDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Application> applicationProvider;

  private PostDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ApiService> apiServiceProvider, Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PostDetailViewModel get() {
    return newInstance(savedStateHandleProvider.get(), apiServiceProvider.get(), applicationProvider.get());
  }

  public static PostDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<ApiService> apiServiceProvider,
      Provider<Application> applicationProvider) {
    // No provider is called here, so nothing is resolved until get runs.
    return new PostDetailViewModel_Factory(savedStateHandleProvider, apiServiceProvider, applicationProvider);
  }

  /**
   * Callable directly with ready values, bypassing the providers.
   */
  public static PostDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ApiService apiService, Application application) {
    return new PostDetailViewModel(savedStateHandle, apiService, application);
  }
}
