/*
 * Builds UserProfileViewModel instances for Dagger. The create method stores an ApiService
 * provider and a Context provider. Each get call draws one value from each and passes them to
 * newInstance, which calls the constructor. Nothing is cached, so every get returns a new view
 * model.
 */
package com.welrivo.xxp.viewmodel.profile;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserProfileViewModel_Factory implements Factory<UserProfileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private UserProfileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserProfileViewModel get() {
    // The arguments go in the order ApiService, then Context, as the UserProfileViewModel
    // constructor expects; ProfileViewModel's factory uses the opposite order.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static UserProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new UserProfileViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static UserProfileViewModel newInstance(ApiService apiService, Context context) {
    return new UserProfileViewModel(apiService, context);
  }
}
