/*
 * Supplies KeyModule's true flag as a Dagger factory. The factory has no state, so create()
 * returns one shared instance every time.
 */
package com.welrivo.xxp.viewmodel.yxk;

import dagger.internal.Factory;

public final class YXKDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static YXKDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return YXKDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on the first create() call, and class initialization makes
   * that step thread-safe.
   */
  private static final class InstanceHolder {
    static final YXKDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new YXKDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
