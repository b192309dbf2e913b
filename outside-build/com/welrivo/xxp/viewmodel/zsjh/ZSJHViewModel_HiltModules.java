/*
 * Registers ZSJHViewModel with Dagger under one class-name key in two maps. The binds method maps
 * that key to the ViewModel instance, and provide maps it to a constant true flag.
 */
package com.welrivo.xxp.viewmodel.zsjh;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ZSJHViewModel_HiltModules {
  private ZSJHViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ZSJHViewModel.class)
    public abstract ViewModel binds(ZSJHViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key matters here, because the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ZSJHViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
