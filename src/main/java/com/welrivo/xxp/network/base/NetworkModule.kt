/*
 * Builds the singleton OkHttp client, Retrofit instance and ApiService that Hilt injects. Each
 * request first passes through an inline interceptor, which copies the stored access token into
 * the Authorization header and reports 5xx replies to NetworkStatusManager. It then passes through
 * the logging interceptor. A 401 reply goes to TokenAuthenticator, which rewrites the same
 * preferences that the interceptor reads.
 */
package com.welrivo.xxp.network.base

import android.app.Application
import android.content.Context
import android.util.Log
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL must end in a slash, whether it is the default or comes from the system property.
 * Retrofit rejects it otherwise, and TokenAuthenticator appends user/refresh to it directly.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** baseUrl 统一配置；系统属性 xxp.base_url 可把它指向别处（如本机的替身后端） */
    @Provides
    fun provideBaseUrl(): String = System.getProperty("xxp.base_url") ?: "https://backend.example/api/"

    /** 通用日志拦截器 */
    @Provides
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor { message -> Log.d("ApiClient1", message) }.apply {
            // The level is fixed when the singleton client is built, so enabling the ApiClient1
            // tag later has no effect on it.
            level = if (Log.isLoggable("ApiClient1", Log.DEBUG)) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
            // The token interceptor runs before logging, so the logged requests carry the header
            // with its value masked.
            redactHeader("Authorization")
        }
    }

    @Provides
    @Singleton
    fun provideAuthenticator(app: Application): Authenticator =
        TokenAuthenticator(app)

    @Provides
    @Singleton
    fun provideOkHttpClient(
        app: Application,
        loggingInterceptor: HttpLoggingInterceptor,
        authenticator: Authenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // The token is read on every request, so a token saved by the authenticator is
                // used by the next call without rebuilding the client.
                val prefs = app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                val  token = prefs.getString("access_token", null)
                val requestBuilder = chain.request().newBuilder()
                if (!token.isNullOrEmpty()) {
                    requestBuilder.header("Authorization", token) // token已包含前缀
                }
                val response = chain.proceed(requestBuilder.build())

                // 检测 5xx 错误服务
                if (response.code in 500..599) {
                    // The event is launched on Main without waiting, so the 5xx response reaches
                    // the caller unchanged.
                    CoroutineScope(Dispatchers.Main).launch {
                        NetworkStatusManager.emit(NetworkStatus.ServerError)
                    }
                }
                return response
            }
        })
        .authenticator(authenticator)
        .addInterceptor(loggingInterceptor)
        .build()

    @Provides
    fun provideRetrofit(baseUrl: String, okHttpClient: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java)
}
