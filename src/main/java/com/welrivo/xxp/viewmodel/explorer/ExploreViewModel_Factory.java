/*
 * Creates ExploreViewModel objects for Dagger. The factory is built once with providers for
 * ApiService and SwiperCache. Each get call takes one value from each provider and passes both to
 * the constructor.
 */
package com.welrivo.xxp.viewmodel.explorer;

import com.welrivo.xxp.network.base.ApiService;
import com.welrivo.xxp.utils.SwiperCache;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExploreViewModel_Factory implements Factory<ExploreViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SwiperCache> swiperCacheProvider;

  private ExploreViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<SwiperCache> swiperCacheProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.swiperCacheProvider = swiperCacheProvider;
  }

  @Override
  public ExploreViewModel get() {
    // The order of arguments matches the constructor, ApiService first and then SwiperCache, and
    // each call returns a new view model.
    return newInstance(apiServiceProvider.get(), swiperCacheProvider.get());
  }

  public static ExploreViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<SwiperCache> swiperCacheProvider) {
    return new ExploreViewModel_Factory(apiServiceProvider, swiperCacheProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without providers.
   */
  public static ExploreViewModel newInstance(ApiService apiService, SwiperCache swiperCache) {
    return new ExploreViewModel(apiService, swiperCache);
  }
}
