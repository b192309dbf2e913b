/*
 * Registers LQCXDetailViewModel in Dagger map multibindings under a lazy class key. BindsModule
 * adds the injected instance to a map of ViewModel values. KeyModule adds a true flag under the
 * same key to a map of booleans.
 */
package com.welrivo.xxp.viewmodel.lqcx;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LQCXDetailViewModel_HiltModules {
  private LQCXDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LQCXDetailViewModel.class)
    public abstract ViewModel binds(LQCXDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LQCXDetailViewModel.class)
    public static boolean provide() {
      // The flag only marks the class as present under this key; nothing here ever yields false.
      return true;
    }
  }
}
