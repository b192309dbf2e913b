/*
 * Supplies the OkHttpClient by passing an Application, an HttpLoggingInterceptor and an
 * Authenticator to NetworkModule.INSTANCE.provideOkHttpClient. create stores the three providers.
 * get resolves them in that order on every call and keeps no client of its own, so any sharing of
 * the client depends on the providers and scopes given to create.
 */
package com.welrivo.xxp.network.base;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Application> appProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Authenticator> authenticatorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<Application> appProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Authenticator> authenticatorProvider) {
    this.appProvider = appProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // All three dependencies are resolved again on each call, so whether clients share one
    // Authenticator or interceptor depends on how those providers are scoped.
    return provideOkHttpClient(appProvider.get(), loggingInterceptorProvider.get(), authenticatorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<Application> appProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Authenticator> authenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(appProvider, loggingInterceptorProvider, authenticatorProvider);
  }

  public static OkHttpClient provideOkHttpClient(Application app,
      HttpLoggingInterceptor loggingInterceptor, Authenticator authenticator) {
    // A null client from the module becomes an immediate NullPointerException here, rather than a
    // later failure in whatever makes requests with it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(app, loggingInterceptor, authenticator));
  }
}
