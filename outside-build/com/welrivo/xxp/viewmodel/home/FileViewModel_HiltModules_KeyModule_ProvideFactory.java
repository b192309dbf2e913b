/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create returns one shared instance
 * from InstanceHolder, which the JVM initializes once, on first use.
 */
package com.welrivo.xxp.viewmodel.home;

import dagger.internal.Factory;

public final class FileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide.
    return provide();
  }

  public static FileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FileViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
