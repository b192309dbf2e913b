/*
 * Adds SchoolViewModel to two Dagger multibound maps, both keyed lazily by its class. BindsModule
 * maps that key to the view model typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.welrivo.xxp.viewmodel.explorer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SchoolViewModel_HiltModules {
  private SchoolViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed, because Dagger supplies the SchoolViewModel through its factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SchoolViewModel.class)
    public abstract ViewModel binds(SchoolViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SchoolViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
