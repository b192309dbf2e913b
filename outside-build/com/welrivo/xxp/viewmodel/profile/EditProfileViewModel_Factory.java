/*
 * Builds EditProfileViewModel instances for Dagger. The create method stores an ApiService
 * provider and a Context provider. Each get call takes one value from each provider and passes
 * both to newInstance, which calls the constructor. Nothing is cached, so every get returns a new
 * view model.
 */
package com.welrivo.xxp.viewmodel.profile;

import android.content.Context;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Context> contextProvider;

  private EditProfileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // The arguments go in the order ApiService, then Context, matching newInstance and the
    // constructor.
    return newInstance(apiServiceProvider.get(), contextProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<Context> contextProvider) {
    return new EditProfileViewModel_Factory(apiServiceProvider, contextProvider);
  }

  public static EditProfileViewModel newInstance(ApiService apiService, Context context) {
    return new EditProfileViewModel(apiService, context);
  }
}
