/*
 * Registers MainViewModel in Dagger map multibindings keyed lazily by its class. BindsModule adds
 * the ViewModel instance. KeyModule adds a constant true flag under the same key.
 */
package com.welrivo.xxp.viewmodel.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainViewModel.class)
    public static boolean provide() {
      // Marker value only; callers learn from the key's presence, not from the value.
      return true;
    }
  }
}
