/*
 * Supplies KeyModule's true flag as a Dagger factory. The factory holds no state, so create()
 * returns one shared instance every time.
 */
package com.welrivo.xxp.viewmodel.square;

import dagger.internal.Factory;

public final class SquareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SquareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SquareViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on the first create() call, and class initialization makes
   * that step thread-safe.
   */
  private static final class InstanceHolder {
    static final SquareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SquareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
