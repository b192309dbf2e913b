/*
 * Registers NoticesListViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule puts the injected instance into a ViewModel map, and KeyModule puts the constant
 * true under that same class key.
 */
package com.welrivo.xxp.viewmodel.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NoticesListViewModel_HiltModules {
  private NoticesListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NoticesListViewModel.class)
    public abstract ViewModel binds(NoticesListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NoticesListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
