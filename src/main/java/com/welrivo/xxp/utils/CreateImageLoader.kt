/*
 * Builds a Coil image loader with memory and disk caching both enabled, a default OkHttp client
 * and debug logging.
 */
package com.welrivo.xxp.utils

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.util.DebugLogger
import java.io.File
import okhttp3.OkHttpClient

fun createImageLoader(context: Context): ImageLoader {
    // 配置磁盘缓存
    val diskCache = DiskCache.Builder()
        .directory(File(context.cacheDir, "coil_cache"))
        .maxSizeBytes(1024L * 1024 * 1024) // 1GB 缓存大小
        .build()
    
    // 使用默认的 OkHttpClient
    val okHttpClient = OkHttpClient.Builder().build()
    
    return ImageLoader.Builder(context)
        .memoryCache {
            MemoryCache.Builder(context)
                .maxSizePercent(0.25) // 使用 25% 的可用内存作为缓存
                .build()
        }
        .diskCache(diskCache)
        .diskCachePolicy(CachePolicy.ENABLED)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .okHttpClient(okHttpClient)
        .logger(DebugLogger()) // 启用调试日志
        .build()
}
