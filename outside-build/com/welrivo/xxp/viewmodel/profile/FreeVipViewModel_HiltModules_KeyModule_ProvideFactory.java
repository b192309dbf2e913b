/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean. The get and provide methods
 * both delegate to FreeVipViewModel_HiltModules.KeyModule.provide.
 */
package com.welrivo.xxp.viewmodel.profile;

import dagger.internal.Factory;

public final class FreeVipViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FreeVipViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FreeVipViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only when create first reads INSTANCE, and the JVM does this
   * once, so every caller shares one stateless factory.
   */
  private static final class InstanceHolder {
    static final FreeVipViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FreeVipViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
