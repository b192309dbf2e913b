/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create hands out one shared instance
 * held in InstanceHolder, which the JVM initializes once, on first use.
 */
package com.welrivo.xxp.viewmodel.home;

import dagger.internal.Factory;

public final class NoticeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide.
    return provide();
  }

  public static NoticeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoticeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NoticeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoticeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
