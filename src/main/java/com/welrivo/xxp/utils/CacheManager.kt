/*
 * Holds one lazily created media3 SimpleCache for the process, capped by least-recently-used
 * eviction and backed by a database tied to the App instance. getCache builds it on first use, and
 * after releaseCache the next getCache builds a fresh one.
 */
package com.welrivo.xxp.utils

import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.ExoDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.welrivo.xxp.App
import java.io.File

@UnstableApi
object CacheManager {
	private var cache: SimpleCache? = null
	/**
	 * 1024 * 1024 * 1000 = 1,048,576,000 bytes; the trailing L keeps the product a Long.
	 */
	private const val CACHE_SIZE = 1024 * 1024 * 1000L //缓存大小：1000MB
	private const val TAG = "CacheManager"

	fun getCache(cacheDir: File): SimpleCache {
		// The lock is skipped once the cache exists, and the second check inside it stops two
		// threads from each building a cache.
		return cache ?: synchronized(this) {
			// Once built, the cache is returned whatever directory later callers pass.
			cache ?: createCache(cacheDir).also { cache = it }
		}
	}

	private fun createCache(cacheDir: File): SimpleCache {
		// 如果缓存目录不存在，尝试创建它
		if (!cacheDir.exists()) {
			cacheDir.mkdirs()
		}

		Log.d(TAG, "创建 SimpleCache，目录: ${cacheDir.absolutePath}")
		return SimpleCache(
			cacheDir,
			LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
			ExoDatabaseProvider(App.instance)
		)
	}

	fun releaseCache() {
		cache?.let {
			Log.d(TAG, "释放 SimpleCache")
			it.release()
		}
		cache = null
	}
}
