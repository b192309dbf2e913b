/*
 * Exposes the KeyModule flag through a single factory shared by every caller of create. The
 * factory is built lazily via the holder class.
 */
package com.welrivo.xxp.viewmodel.zsjh;

import dagger.internal.Factory;

public final class ZSJHDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the constant true coming from KeyModule.provide.
    return provide();
  }

  public static ZSJHDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ZSJHDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom defers building INSTANCE until create first touches this class.
   */
  private static final class InstanceHolder {
    static final ZSJHDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZSJHDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
