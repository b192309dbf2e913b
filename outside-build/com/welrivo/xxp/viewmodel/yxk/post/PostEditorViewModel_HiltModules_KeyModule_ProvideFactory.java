/*
 * Wraps the key module's provide as a Dagger Factory: get boxes its result, always true, and
 * create returns one shared instance that the holder class builds on first use, since the factory
 * keeps no state.
 */
package com.welrivo.xxp.viewmodel.yxk.post;

import dagger.internal.Factory;

public final class PostEditorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PostEditorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PostEditorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PostEditorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PostEditorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
