/*
 * Wraps KeyModule's boolean flag in one shared factory, which the holder class creates lazily on
 * first access.
 */
package com.welrivo.xxp.viewmodel.zsjh;

import dagger.internal.Factory;

public final class ZSJHViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Converts the constant true from KeyModule.provide into a Boolean.
    return provide();
  }

  public static ZSJHViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ZSJHViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when create first loads this holder class.
   */
  private static final class InstanceHolder {
    static final ZSJHViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZSJHViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
