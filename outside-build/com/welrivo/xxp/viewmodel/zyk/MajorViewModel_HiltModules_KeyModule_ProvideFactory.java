/*
 * Provides KeyModule's flag through a single factory shared by every create call. The factory is
 * set up lazily by the holder class.
 */
package com.welrivo.xxp.viewmodel.zyk;

import dagger.internal.Factory;

public final class MajorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true returned by KeyModule.provide.
    return provide();
  }

  public static MajorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MajorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization of the holder creates INSTANCE once, on first use.
   */
  private static final class InstanceHolder {
    static final MajorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MajorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
