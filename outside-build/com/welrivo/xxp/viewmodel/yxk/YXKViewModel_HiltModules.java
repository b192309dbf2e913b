/*
 * Adds YXKViewModel to two Dagger maps under one lazy class key. One map holds the view model as a
 * ViewModel, and the other holds a true marker.
 */
package com.welrivo.xxp.viewmodel.yxk;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class YXKViewModel_HiltModules {
  private YXKViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This method is bodiless, so the map value is whatever the YXKViewModel binding produces.
     */
    @Binds
    @IntoMap
    @LazyClassKey(YXKViewModel.class)
    public abstract ViewModel binds(YXKViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(YXKViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
