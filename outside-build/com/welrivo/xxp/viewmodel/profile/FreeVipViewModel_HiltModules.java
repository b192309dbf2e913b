/*
 * Registers FreeVipViewModel in two Dagger map multibindings keyed lazily by its class. KeyModule
 * contributes a constant true under that key, and BindsModule maps the same key to the view model
 * as a ViewModel. Both maps therefore share the same key.
 */
package com.welrivo.xxp.viewmodel.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FreeVipViewModel_HiltModules {
  private FreeVipViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FreeVipViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FreeVipViewModel.class)
    public abstract ViewModel binds(FreeVipViewModel viewModel);
  }
}
