/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean, so both get and the static provide
 * return true. create hands back one shared instance rather than building a new one.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import dagger.internal.Factory;

public final class LQCXDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LQCXDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LQCXDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises INSTANCE on the first access to this holder, which happens in create, with
   * no explicit locking.
   */
  private static final class InstanceHolder {
    static final LQCXDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LQCXDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
