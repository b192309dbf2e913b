/*
 * Exposes KeyModule's constant true as a stateless Dagger factory, and create() hands back the
 * single shared INSTANCE.
 */
package com.welrivo.xxp.viewmodel.xwgg;

import dagger.internal.Factory;

public final class XWGGViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static XWGGViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return XWGGViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created lazily when create() first runs, and JVM class initialization guards that
   * step.
   */
  private static final class InstanceHolder {
    static final XWGGViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new XWGGViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
