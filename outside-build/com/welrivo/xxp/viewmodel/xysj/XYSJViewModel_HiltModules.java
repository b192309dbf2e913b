/*
 * Adds XYSJViewModel to two Dagger maps under the same lazy class key. One map holds the view
 * model as a ViewModel, and the other holds a true marker.
 */
package com.welrivo.xxp.viewmodel.xysj;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class XYSJViewModel_HiltModules {
  private XYSJViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract and bodiless: the map value is whatever the XYSJViewModel binding produces.
     */
    @Binds
    @IntoMap
    @LazyClassKey(XYSJViewModel.class)
    public abstract ViewModel binds(XYSJViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(XYSJViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
