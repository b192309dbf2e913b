/*
 * Registers LQCXViewModel in Dagger map multibindings keyed lazily by its class. BindsModule
 * contributes the ViewModel instance. KeyModule contributes a constant true flag under the
 * identical key.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LQCXViewModel_HiltModules {
  private LQCXViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LQCXViewModel.class)
    public abstract ViewModel binds(LQCXViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LQCXViewModel.class)
    public static boolean provide() {
      // Constant marker value; its presence under the key is what matters.
      return true;
    }
  }
}
