/*
 * Loads random posts and exposes them, a loading flag and an error text as state flows.
 * loadRandomPosts runs in viewModelScope, clears the old error, fetches and sorts posts newest
 * first, and resets loading in finally. clearPosts only empties the list.
 */
package com.welrivo.xxp.viewmodel.square

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.post.Post
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class SquareViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> = _posts

    /**
     * Starts true, so observers see a loading state before the first fetch finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * 拉取随机帖子
     * @param limit 返回数量, 默认20
     */
    fun loadRandomPosts(limit: Int = 20) {
        viewModelScope.launch {
            try {
                _loading.value = true
                _errorMessage.value = null
                val resp = apiService.getRandomPosts(limit)
                // Posts whose created_at is missing or matches no pattern get 0, so they sort
                // after all dated posts.
                val list = resp.unwrap().sortedByDescending { parseTimeFlexible(it.created_at) }
                Timber.d("SquareVM - 随机返回 %d 条帖子", list.size)
                list.forEachIndexed { idx, p ->
                    Timber.d("SquareVM - #%d post_id=%s title=%s school=%s code=%s", idx + 1, p.post_id, p.title.take(20), p.schoolName, p.schoolCode)
                }
                // Skipped on any failure, so the list shown before stays in place.
                _posts.value = list
            } catch (e: BizException) {
                Timber.w("SquareVM - 业务异常 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // Known codes get fixed texts; any other code uses the server message unless it is
                // blank.
                _errorMessage.value = when (e.code) {
                    BizCodes.UNAUTHORIZED -> "请先登录"
                    BizCodes.INTERNAL_ERROR -> "服务器繁忙，请稍后重试"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "加载失败"
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine, rather than the
                // generic handler below catching it and showing it as an error.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "SquareVM - 随机帖子加载异常")
                _errorMessage.value = e.message?.takeIf { it.isNotBlank() } ?: "加载失败，请稍后重试"
            } finally {
                _loading.value = false
            }
        }
    }

    fun clearPosts() { _posts.value = emptyList() }

    /**
     * Tries each pattern in order with the device locale and returns the first successful parse as
     * epoch milliseconds; null, blank or unparseable input gives 0.
     */
    private fun parseTimeFlexible(src: String?): Long {
        if (src.isNullOrBlank()) return 0L
        val patterns = listOf("yyyy-MM-dd HH:mm:ss", "yyyy:MM:dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss")
        for (p in patterns) {
            try {
                return SimpleDateFormat(p, Locale.getDefault()).parse(src)?.time ?: 0L
            } catch (_: Exception) { }
        }
        return 0L
    }
}
