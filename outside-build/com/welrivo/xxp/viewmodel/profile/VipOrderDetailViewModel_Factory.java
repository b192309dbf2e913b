/*
 * Supplies VipOrderDetailViewModel to Dagger. The create method keeps an ApiService provider and a
 * SavedStateHandle provider. Each get call takes one value from each and hands them to
 * newInstance, which runs the constructor. Nothing is cached, so every get yields a new view
 * model.
 */
package com.welrivo.xxp.viewmodel.profile;

import androidx.lifecycle.SavedStateHandle;

import com.welrivo.xxp.network.base.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VipOrderDetailViewModel_Factory implements Factory<VipOrderDetailViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private VipOrderDetailViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public VipOrderDetailViewModel get() {
    // The SavedStateHandle is fetched on each call, not once at factory creation. Each view model
    // therefore receives whatever handle the provider supplies at that moment.
    return newInstance(apiServiceProvider.get(), savedStateHandleProvider.get());
  }

  public static VipOrderDetailViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new VipOrderDetailViewModel_Factory(apiServiceProvider, savedStateHandleProvider);
  }

  public static VipOrderDetailViewModel newInstance(ApiService apiService,
      SavedStateHandle savedStateHandle) {
    return new VipOrderDetailViewModel(apiService, savedStateHandle);
  }
}
