/*
 * Builds SwiperCache objects for Dagger. Each get call takes a Context from the provider and
 * passes it to the SwiperCache constructor.
 */
package com.welrivo.xxp.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SwiperCache_Factory implements Factory<SwiperCache> {
  private final Provider<Context> contextProvider;

  private SwiperCache_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SwiperCache get() {
    // Nothing is cached here, so every call constructs a new SwiperCache.
    return newInstance(contextProvider.get());
  }

  public static SwiperCache_Factory create(Provider<Context> contextProvider) {
    return new SwiperCache_Factory(contextProvider);
  }

  public static SwiperCache newInstance(Context context) {
    return new SwiperCache(context);
  }
}
