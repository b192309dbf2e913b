/*
 * Loads the news list from the API into a StateFlow that the UI observes, sorted newest first.
 * Creating the view model starts the first load, and fetchNews can be called again to refresh.
 * Business errors become messages chosen by code, other exceptions become a fixed network message,
 * and cancellation is rethrown.
 */
package com.welrivo.xxp.viewmodel.xwgg

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.home.NewsItem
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
class XWGGViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    /** 新闻状态类，用于驱动 UI */
    sealed class NewsState {
        object Loading : NewsState()
        data class Success(val newsList: List<NewsItem>) : NewsState()
        data class Error(val message: String) : NewsState()
    }

    /**
     * Starts as Loading so observers see a loading state before the first result arrives.
     */
    private val _newsState = MutableStateFlow<NewsState>(NewsState.Loading)
    val newsState: StateFlow<NewsState> = _newsState

    init {
        fetchNews()
    }

    /** 拉取新闻数据并按时间降序排序 */
    fun fetchNews() {
        viewModelScope.launch {
            // Each call resets to Loading, so a refresh replaces the previous list or error until
            // the new result lands.
            _newsState.value = NewsState.Loading
            try {
                // 使用 unwrap 解包；为空返回空列表
                val data = apiService.getNewsData().unwrap() ?: emptyList()
                // Items whose time fails to parse get LocalDateTime.MIN and sink to the end;
                // sortedByDescending is stable, so equal times keep server order.
                val sorted = data.sortedByDescending { parseNewsTime(it.newsTime) }
                _newsState.value = NewsState.Success(sorted)
                Timber.d("[XWGG] fetch success size=%d", sorted.size)
            } catch (e: BizException) {
                Timber.w("[XWGG] fetch failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                val serverMessage = when (e.code) {
                    // INTERNAL_ERROR always shows a fixed busy message; other codes show the
                    // server message unless it is blank.
                    BizCodes.INTERNAL_ERROR -> "服务器繁忙，请稍后重试"
                    else -> e.message.takeUnless { it.isBlank() } ?: "获取新闻失败"
                }
                _newsState.value = NewsState.Error(serverMessage)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of falling into the
                // generic branch and showing a network error.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[XWGG] fetch failed (exception)")
                _newsState.value = NewsState.Error("网络异常，请检查网络后重试")
            }
        }
    }

    /**
     * 解析新闻时间字符串为 LocalDateTime
     * @param timeString 支持格式：yyyy-MM-dd HH:mm:ss / yyyy-MM-dd / ISO_LOCAL_DATE_TIME
     * @return LocalDateTime，解析失败返回 LocalDateTime.MIN
     */
    private fun parseNewsTime(timeString: String): LocalDateTime {
        return try {
            when {
                timeString.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) ->
                    LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                // A date-only value becomes midnight, so it sorts after any timed item from the
                // same day.
                timeString.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) ->
                    LocalDate.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd")).atStartOfDay()
                else ->
                    LocalDateTime.parse(timeString)
            }
        } catch (e: Exception) {
            // Any failure, including text that matches a pattern but has month 13, yields MIN
            // instead of throwing.
            LocalDateTime.MIN
        }
    }
}
