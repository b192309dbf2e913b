/*
 * Wraps KeyModule's true result in a Dagger factory with no state, so a single instance from
 * create() serves every caller.
 */
package com.welrivo.xxp.viewmodel.xysj;

import dagger.internal.Factory;

public final class XYSJViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static XYSJViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return XYSJViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the shared INSTANCE comes into being on the first create() call, and class
   * initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    static final XYSJViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new XYSJViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
