/*
 * Loads news items for display, using a one-hour SharedPreferences cache before calling the API
 * and falling back to that cache at any age when the call fails. fetchNews publishes results
 * through three StateFlows: the sorted list, a loading flag and a nullable error message. Every
 * list it publishes, whether from cache or network, is sorted newest first by parseNewsTime. The
 * stored JSON and the fetch timestamp live under fixed keys in the "NewsCache" preferences file,
 * which each fetch reads and a successful fetch overwrites.
 */
package com.welrivo.xxp.viewmodel.home

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.home.NewsItem
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class NewsViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Each flow has a private mutable backing field, so only this view model can change state and
     * observers get read-only StateFlows.
     */
    private val _newsItems = MutableStateFlow<List<NewsItem>>(emptyList())
    val newsItems: StateFlow<List<NewsItem>> = _newsItems

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Each call launches a new coroutine in viewModelScope, so overlapping calls can both write
     * the flows, and the last to finish wins.
     */
    fun fetchNews() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val sharedPreferences = context.getSharedPreferences("NewsCache", Context.MODE_PRIVATE)
            // With the default of 0 the computed age is the whole current epoch time, so the
            // freshness check below fails on first run.
            val lastFetchedTimestamp = sharedPreferences.getLong("newsLastFetched", 0)
            val currentTimestamp = System.currentTimeMillis()

            // Check if cache is valid (1 hour)
            if (currentTimestamp - lastFetchedTimestamp < 3600 * 1000) {
                // Missing or unparseable JSON gives null here, and an empty array counts as a miss
                // too, so both cases fall through to the network.
                val cachedNews = sharedPreferences.getString("newsJson", null)?.let { json ->
                    runCatching { Gson().fromJson(json, Array<NewsItem>::class.java).toList() }.getOrNull()
                }
                if (!cachedNews.isNullOrEmpty()) {
                    val sortedNews = cachedNews.sortedByDescending { parseNewsTime(it.newsTime) }
                    _newsItems.value = sortedNews
                    // The return below sits outside the try, so the finally block never runs on
                    // this path and the flag must be cleared here.
                    _isLoading.value = false
                    Timber.d("[NEWS] hit cache size=%d ageMs=%d", sortedNews.size, currentTimestamp - lastFetchedTimestamp)
                    return@launch
                }
            }

            // Fetch from network
            try {
                val response = apiService.getNewsData()
                // A null payload is treated as an empty list, which is still published and cached,
                // replacing any older stored news.
                val newsList = response.unwrap() ?: emptyList()
                val sortedNews = newsList.sortedByDescending { parseNewsTime(it.newsTime) }
                _newsItems.value = sortedNews

                // Save to cache
                with(sharedPreferences.edit()) {
                    putString("newsJson", Gson().toJson(sortedNews))
                    // The stored timestamp is the one taken before the request, so the cache age
                    // counts from when the fetch started.
                    putLong("newsLastFetched", currentTimestamp)
                    apply()
                }
                Timber.d("[NEWS] fetch success size=%d", sortedNews.size)
            } catch (e: BizException) {
                // Business error, fall back to cached news if there is any
                Timber.w("[NEWS] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                val cachedNews = sharedPreferences.getString("newsJson", null)?.let { json ->
                    runCatching { Gson().fromJson(json, Array<NewsItem>::class.java).toList() }.getOrNull()
                }
                if (!cachedNews.isNullOrEmpty()) {
                    val sortedNews = cachedNews.sortedByDescending { parseNewsTime(it.newsTime) }
                    _newsItems.value = sortedNews
                    Timber.w("[NEWS] fallback cache used size=%d", sortedNews.size)
                } else {
                    // Only INTERNAL_ERROR gets a fixed message; any other code shows the server's
                    // message, or a generic one when that is blank.
                    _errorMessage.value = if (e.code == BizCodes.INTERNAL_ERROR) {
                        "服务器繁忙，请稍后重试"
                    } else {
                        if (e.message.isNullOrBlank()) "加载新闻失败" else e.message
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not swallowed by the generic Exception
                // handler below.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[NEWS] fetch failed (exception)")
                val cachedNews = sharedPreferences.getString("newsJson", null)?.let { json ->
                    runCatching { Gson().fromJson(json, Array<NewsItem>::class.java).toList() }.getOrNull()
                }
                if (!cachedNews.isNullOrEmpty()) {
                    val sortedNews = cachedNews.sortedByDescending { parseNewsTime(it.newsTime) }
                    _newsItems.value = sortedNews
                    Timber.w("[NEWS] fallback cache used size=%d", sortedNews.size)
                } else {
                    _errorMessage.value = "网络异常，请检查网络后重试"
                }
            } finally {
                // Runs after success and after every handled failure, so the loading flag is
                // cleared on all network paths.
                _isLoading.value = false
            }
        }
    }

    /**
     * Text with a space is parsed as date and time to the second; text without one is parsed as a
     * date at midnight.
     */
    private fun parseNewsTime(timeString: String): LocalDateTime {
        return try {
            if (timeString.contains(" ")) {
                LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            } else {
                LocalDate.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atStartOfDay()
            }
        } catch (e: Exception) {
            // Unparseable text maps to the earliest possible time, so such items sort last in the
            // newest-first order.
            LocalDateTime.MIN
        }
    }
}
