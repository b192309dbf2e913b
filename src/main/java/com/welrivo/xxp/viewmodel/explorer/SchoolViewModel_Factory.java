/*
 * Creates SchoolViewModel objects for Dagger. The factory is built once with providers for
 * ApiService and SwiperCache. Each get call takes one value from each provider and passes both to
 * the constructor.
 */
package com.welrivo.xxp.viewmodel.explorer;

import com.welrivo.xxp.network.base.ApiService;
import com.welrivo.xxp.utils.SwiperCache;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SchoolViewModel_Factory implements Factory<SchoolViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SwiperCache> swiperCacheProvider;

  private SchoolViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<SwiperCache> swiperCacheProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.swiperCacheProvider = swiperCacheProvider;
  }

  @Override
  public SchoolViewModel get() {
    // The order of arguments matches the constructor, ApiService first and then SwiperCache, and
    // each call returns a new view model.
    return newInstance(apiServiceProvider.get(), swiperCacheProvider.get());
  }

  public static SchoolViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<SwiperCache> swiperCacheProvider) {
    return new SchoolViewModel_Factory(apiServiceProvider, swiperCacheProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without providers.
   */
  public static SchoolViewModel newInstance(ApiService apiService, SwiperCache swiperCache) {
    return new SchoolViewModel(apiService, swiperCache);
  }
}
