/*
 * Registers PredictionViewModel in Dagger map multibindings under a lazy class key. BindsModule
 * places the injected instance in the ViewModel map. KeyModule places a true flag in a boolean map
 * under that same key.
 */
package com.welrivo.xxp.viewmodel.lqyc;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PredictionViewModel_HiltModules {
  private PredictionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PredictionViewModel.class)
    public abstract ViewModel binds(PredictionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PredictionViewModel.class)
    public static boolean provide() {
      // Constant marker; only the key it is stored under carries information.
      return true;
    }
  }
}
