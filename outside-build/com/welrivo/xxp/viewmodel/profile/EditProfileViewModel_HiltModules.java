/*
 * Registers EditProfileViewModel in two Dagger map multibindings, both keyed lazily by its class.
 * KeyModule adds a true flag under that key. BindsModule maps the same key to the view model
 * itself, typed as ViewModel. Because both maps use one key, an entry in the flag map pairs with
 * an entry in the ViewModel map.
 */
package com.welrivo.xxp.viewmodel.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditProfileViewModel_HiltModules {
  private EditProfileViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditProfileViewModel.class)
    public static boolean provide() {
      // The value is a constant that carries no data; its presence under the key is what counts.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EditProfileViewModel.class)
    public abstract ViewModel binds(EditProfileViewModel viewModel);
  }
}
