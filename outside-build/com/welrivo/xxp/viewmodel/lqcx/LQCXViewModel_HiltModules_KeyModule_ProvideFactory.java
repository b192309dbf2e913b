/*
 * Exposes KeyModule.provide through a Dagger Factory of Boolean that always yields true. create
 * returns a single shared instance instead of a new object on each call.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import dagger.internal.Factory;

public final class LQCXViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LQCXViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LQCXViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy-holder idiom: the class initialiser runs when create first touches INSTANCE.
   */
  private static final class InstanceHolder {
    static final LQCXViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LQCXViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
