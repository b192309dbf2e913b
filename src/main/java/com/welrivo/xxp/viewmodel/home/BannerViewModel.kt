/*
 * Loads the home-screen banner list either from a JSON copy kept in SharedPreferences or from the
 * remote API, and publishes the list, a loading flag and an error message as read-only StateFlows.
 * Construction starts a load at once, and refresh forces the network path. The stored copy is used
 * only while its saved fetch time is under thirty minutes old and its JSON parses. Otherwise a
 * coroutine calls the API, unwraps the response and, on success, writes the list and the current
 * time back to the cache. Business failures and other exceptions become a UI message, while
 * cancellation is rethrown.
 */
package com.welrivo.xxp.viewmodel.home

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.home.BannerItem
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 轮播图 BannerViewModel
 *
 * 能力：
 * 1. 从 SharedPreferences 缓存 + ApiService 远程拉首页轮播图列表。
 * 2. 基于 30 分钟缓存策略。
 * 3. 统一通过 unwrap() 处理响应。
 * 4. 明确暴露 isLoading / errorMessage 两种 UI 状态，配合 BannerItem 使用。
 *
 * 日志策略：
 * - 成功/失败/缓存命中 都有必要的 Timber 调试+错误日志。
 * - 错误信息尽量返回给 UI 显示。
 */
@HiltViewModel
class BannerViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // 共享偏好：缓存轮播图数据与最后拉取时间
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    /**
     * The same Gson instance serializes the fetched list and parses it back as an array of
     * BannerItem.
     */
    private val gson = Gson()

    // 对外暴露只读状态
    private val _bannerItems = MutableStateFlow<List<BannerItem>>(emptyList())
    val bannerItems = _bannerItems.asStateFlow()
    /**
     * Starts true so the UI shows loading before the first load resolves. The cache-hit path and
     * the network finally block both set it to false.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // 缓存有效期 30 分钟
    private val cacheDuration = 30 * 60 * 1000L

    /**
     * Runs without forceRefresh, so a fresh cache can fill the list synchronously during
     * construction.
     */
    init { fetchRotationChart() }

    /**
     * Skips the age check, so it always goes to the network even while the cache is still valid.
     */
    fun refresh() = fetchRotationChart(forceRefresh = true)

    private fun fetchRotationChart(forceRefresh: Boolean = false) {
        val now = System.currentTimeMillis()
        // When the key has never been written the default is 0, so now minus 0 is far larger than
        // the window and the first launch always fetches.
        val lastFetchTime = sharedPreferences.getLong("lastBannerFetchTime", 0)
        // For example, a fetch saved at 10:00 is served from cache at 10:29, since 29 minutes is
        // less than 30. At exactly 10:30 the difference equals cacheDuration, so it is not less
        // and the code fetches from the network.
        if (!forceRefresh && now - lastFetchTime < cacheDuration) {
            val cachedData = sharedPreferences.getString("bannerItems", null)
            if (!cachedData.isNullOrBlank()) {
                try {
                    // Any parse exception falls through to the network path below. A stored empty
                    // JSON array still counts as a hit and yields an empty list.
                    val cachedBannerItems = gson.fromJson(cachedData, Array<BannerItem>::class.java).toList()
                    _bannerItems.value = cachedBannerItems
                    _errorMessage.value = null
                    _isLoading.value = false
                    Timber.d("[BANNER] use cache: size=%d schoolCodes=%s", cachedBannerItems.size, cachedBannerItems.map { it.schoolCode })
                    // Returning here means no coroutine is launched.
                    return
                } catch (e: Exception) {
                    Timber.w(e, "[BANNER] banner cache parse failed -> fallback to network")
                }
            }
        }
        // 网络拉取
        viewModelScope.launch {
            try {
                // Clears any error left by an earlier attempt before trying again.
                _isLoading.value = true
                _errorMessage.value = null
                Timber.d("[BANNER] fetch from network...")
                // unwrap either yields the list or throws, and a BizException is handled by the
                // first catch.
                val list = apiService.fetchRotationChart().unwrap()
                // The failure paths never clear this list, so the last good banners stay visible
                // after an error.
                _bannerItems.value = list
                Timber.d("[BANNER] network success: size=%d schoolCodes=%s avatars=%s", list.size, list.map { it.schoolCode }, list.map { it.schoolAvatar })
                // 写缓存
                sharedPreferences.edit()
                    .putLong("lastBannerFetchTime", System.currentTimeMillis())
                    .putString("bannerItems", gson.toJson(list))
                    .apply()
            } catch (e: BizException) {
                Timber.w("[BANNER] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // A null or blank business message is replaced by a fixed fallback text.
                _errorMessage.value = e.message?.takeIf { it.isNotBlank() } ?: "获取轮播图失败"
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of being
                // reported as a load error by the generic catch.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[BANNER] fetch failed (exception)")
                _errorMessage.value = e.message?.takeIf { it.isNotBlank() } ?: "获取轮播图失败，请稍后重试"
            } finally {
                // Runs on success, failure and cancellation alike, so the spinner always stops.
                _isLoading.value = false
                Timber.d("[BANNER] fetch flow finished")
            }
        }
    }
}
