/*
 * Supplies the OkHttp Authenticator. On each get call it takes the Application from its provider
 * and hands it to NetworkModule.INSTANCE.provideAuthenticator.
 */
package com.welrivo.xxp.network.base;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.Authenticator;

public final class NetworkModule_ProvideAuthenticatorFactory implements Factory<Authenticator> {
  private final Provider<Application> appProvider;

  private NetworkModule_ProvideAuthenticatorFactory(Provider<Application> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Authenticator get() {
    return provideAuthenticator(appProvider.get());
  }

  public static NetworkModule_ProvideAuthenticatorFactory create(Provider<Application> appProvider) {
    return new NetworkModule_ProvideAuthenticatorFactory(appProvider);
  }

  public static Authenticator provideAuthenticator(Application app) {
    // If the module method returns null, this throws a NullPointerException instead, so consumers
    // never receive a missing Authenticator.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthenticator(app));
  }
}
