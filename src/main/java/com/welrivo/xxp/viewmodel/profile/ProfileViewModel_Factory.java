/*
 * Builds ProfileViewModel instances for Dagger. The create method stores a Context provider and an
 * ApiService provider. Each get call draws one value from each and passes them to newInstance,
 * which calls the constructor. Nothing is cached, so every get returns a new view model.
 */
package com.welrivo.xxp.viewmodel.profile;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private ProfileViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Here the order is Context first, then ApiService, the reverse of the edit-profile and
    // user-profile factories. It must follow the ProfileViewModel constructor.
    return newInstance(contextProvider.get(), apiServiceProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    return new ProfileViewModel_Factory(contextProvider, apiServiceProvider);
  }

  public static ProfileViewModel newInstance(Context context, ApiService apiService) {
    return new ProfileViewModel(context, apiService);
  }
}
