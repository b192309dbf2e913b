/*
 * Registers MakeVipViewModel in two Dagger map multibindings keyed lazily by its class. KeyModule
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

public final class MakeVipViewModel_HiltModules {
  private MakeVipViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MakeVipViewModel.class)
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
    @LazyClassKey(MakeVipViewModel.class)
    public abstract ViewModel binds(MakeVipViewModel viewModel);
  }
}
