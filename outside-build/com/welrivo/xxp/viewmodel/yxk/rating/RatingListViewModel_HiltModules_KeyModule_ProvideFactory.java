/*
 * Wraps the key module's provide as a Dagger Factory: get boxes its result, always true, and
 * create returns one shared instance that the holder class builds on first use, since the factory
 * keeps no state.
 */
package com.welrivo.xxp.viewmodel.yxk.rating;

import dagger.internal.Factory;

public final class RatingListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RatingListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RatingListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final RatingListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RatingListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
