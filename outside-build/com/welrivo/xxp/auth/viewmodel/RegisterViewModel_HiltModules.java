/*
 * Registers RegisterViewModel in two maps under one lazy class key. BindsModule maps the key to
 * RegisterViewModel as a ViewModel, so a lookup builds it through its own factory. KeyModule maps
 * the same key to true, marking the class as registered without creating an instance.
 */
package com.welrivo.xxp.auth.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A generated module to bind {@link com.welrivo.xxp.auth.viewmodel.RegisterViewModel}
 */
public final class RegisterViewModel_HiltModules {
  private RegisterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RegisterViewModel.class)
    public abstract ViewModel binds(RegisterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RegisterViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
