/*
 * Exposes the key module's boolean as a Dagger Factory: get boxes whatever the static provide
 * forwards from the key module, and create returns one shared instance that the holder class
 * builds on first use.
 */
package com.welrivo.xxp.viewmodel.yxk;

import dagger.internal.Factory;

public final class YXKViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static YXKViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return YXKViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final YXKViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new YXKViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
