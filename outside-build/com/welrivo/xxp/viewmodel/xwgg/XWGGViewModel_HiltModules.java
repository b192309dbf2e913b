/*
 * Registers XWGGViewModel with Dagger under one lazy class key in two maps. One map holds the view
 * model as a ViewModel, and the other holds a true flag.
 */
package com.welrivo.xxp.viewmodel.xwgg;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class XWGGViewModel_HiltModules {
  private XWGGViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This method has no body, so the ViewModel entry simply aliases the existing XWGGViewModel
     * binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(XWGGViewModel.class)
    public abstract ViewModel binds(XWGGViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(XWGGViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
