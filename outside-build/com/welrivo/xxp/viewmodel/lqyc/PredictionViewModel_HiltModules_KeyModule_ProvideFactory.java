/*
 * Presents KeyModule.provide as a Dagger Factory of Boolean whose get always returns true. create
 * returns one instance, shared by all callers.
 */
package com.welrivo.xxp.viewmodel.lqyc;

import dagger.internal.Factory;

public final class PredictionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PredictionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PredictionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on first access through create, because the JVM initialises this nested
   * class lazily and at most once.
   */
  private static final class InstanceHolder {
    static final PredictionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PredictionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
