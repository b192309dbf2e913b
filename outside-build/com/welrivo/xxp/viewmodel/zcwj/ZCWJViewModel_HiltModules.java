/*
 * Registers ZCWJViewModel with Dagger under a class-name key in two maps. The binds method maps
 * that key to the ViewModel instance, and provide maps the same key to a constant flag.
 */
package com.welrivo.xxp.viewmodel.zcwj;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ZCWJViewModel_HiltModules {
  private ZCWJViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ZCWJViewModel.class)
    public abstract ViewModel binds(ZCWJViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so only the key's presence in the flag map carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ZCWJViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
