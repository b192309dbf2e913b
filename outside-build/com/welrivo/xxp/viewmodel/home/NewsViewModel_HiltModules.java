/*
 * Registers NewsViewModel in two Dagger map multibindings keyed lazily by its class. BindsModule
 * adds the injected instance to a ViewModel map, and KeyModule adds the value true under the same
 * key.
 */
package com.welrivo.xxp.viewmodel.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewsViewModel_HiltModules {
  private NewsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NewsViewModel.class)
    public abstract ViewModel binds(NewsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
