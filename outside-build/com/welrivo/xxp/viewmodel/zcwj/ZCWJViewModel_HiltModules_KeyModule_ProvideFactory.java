/*
 * Supplies KeyModule's boolean map entry through one shared factory object, which is created the
 * first time the holder class is used.
 */
package com.welrivo.xxp.viewmodel.zcwj;

import dagger.internal.Factory;

public final class ZCWJViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true returned by KeyModule.provide.
    return provide();
  }

  public static ZCWJViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ZCWJViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates INSTANCE once and only on first access, even across threads.
   */
  private static final class InstanceHolder {
    static final ZCWJViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZCWJViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
