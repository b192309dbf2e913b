/*
 * Registers YXKDetailViewModel with Dagger in two maps keyed lazily by its class. One map holds
 * the instance as a ViewModel, and the other holds a true flag.
 */
package com.welrivo.xxp.viewmodel.yxk;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class YXKDetailViewModel_HiltModules {
  private YXKDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed here, because the ViewModel entry reuses whichever binding supplies
     * YXKDetailViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(YXKDetailViewModel.class)
    public abstract ViewModel binds(YXKDetailViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(YXKDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
