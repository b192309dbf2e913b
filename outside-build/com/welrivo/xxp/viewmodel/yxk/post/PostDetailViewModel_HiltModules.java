/*
 * Registers PostDetailViewModel with Dagger under its class as a lazy map key: the binds module
 * puts the injected instance in the ViewModel map, and the key module puts true in a boolean map
 * under the same key.
 */
package com.welrivo.xxp.viewmodel.yxk.post;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PostDetailViewModel_HiltModules {
  /**
   * Private, so the class only serves to nest the two modules.
   */
  private PostDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PostDetailViewModel.class)
    public abstract ViewModel binds(PostDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PostDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
