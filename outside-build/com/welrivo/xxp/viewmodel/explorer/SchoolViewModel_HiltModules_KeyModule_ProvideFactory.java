/*
 * Supplies the true value of SchoolViewModel's key module to Dagger as a Boolean, through one
 * shared factory instance.
 */
package com.welrivo.xxp.viewmodel.explorer;

import dagger.internal.Factory;

public final class SchoolViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SchoolViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Java initializes InstanceHolder on first access, so the single instance is built lazily and
    // only once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SchoolViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SchoolViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SchoolViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
