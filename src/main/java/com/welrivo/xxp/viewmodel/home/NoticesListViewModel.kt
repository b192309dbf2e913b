/*
 * Loads the full notice list into a state flow, alongside loading and error flows for the UI.
 * Creation triggers the first load, and refresh repeats it. Each load clears the error first. On
 * success it replaces the list; on failure it keeps the previous list and sets an error message.
 */
package com.welrivo.xxp.viewmodel.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.update.Notice
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class NoticesListViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _notices = MutableStateFlow<List<Notice>>(emptyList())
    val notices: StateFlow<List<Notice>> = _notices

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init {
        loadNotices()
    }

    fun loadNotices() {
        // viewModelScope runs on Main.immediate, so the coroutine sets the flag before launch
        // returns. A second call made while a load is running therefore exits here.
        if (_isLoading.value) return
        viewModelScope.launch {
            try {
                _isLoading.update { true }
                _error.update { null }
                val list = apiService.getNoticesList().unwrap()
                _notices.update { list }
            } catch (e: BizException) {
                Timber.w("加载公告业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                _error.update { e.message.ifBlank { "加载公告失败" } }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "加载公告异常")
                // A null or blank exception message falls back to the generic retry text.
                _error.update { e.message?.takeIf { it.isNotBlank() } ?: "加载公告失败，请稍后重试" }
            } finally {
                // This runs on success, failure and cancellation, so the flag cannot stay true and
                // block later loads.
                _isLoading.update { false }
            }
        }
    }

    fun refresh() = loadNotices()
}
