/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean. The get and provide methods
 * both delegate to VipOrderDetailViewModel_HiltModules.KeyModule.provide.
 */
package com.welrivo.xxp.viewmodel.profile;

import dagger.internal.Factory;

public final class VipOrderDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VipOrderDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VipOrderDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only when create first reads INSTANCE, and the JVM does this
   * once, so every caller shares one stateless factory.
   */
  private static final class InstanceHolder {
    static final VipOrderDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VipOrderDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
