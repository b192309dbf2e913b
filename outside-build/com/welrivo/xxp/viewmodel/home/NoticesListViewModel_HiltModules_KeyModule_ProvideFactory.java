/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create hands out one shared instance
 * held in InstanceHolder, which the JVM initializes once, when create first touches it.
 */
package com.welrivo.xxp.viewmodel.home;

import dagger.internal.Factory;

public final class NoticesListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide.
    return provide();
  }

  public static NoticesListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoticesListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NoticesListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoticesListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
