/*
 * Registers RatingListViewModel with Dagger under its class as a lazy map key: the binds module
 * puts the injected instance in the ViewModel map, and the key module puts true in a boolean map
 * under the same key.
 */
package com.welrivo.xxp.viewmodel.yxk.rating;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RatingListViewModel_HiltModules {
  /**
   * Private, so the class only serves to nest the two modules.
   */
  private RatingListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RatingListViewModel.class)
    public abstract ViewModel binds(RatingListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RatingListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
