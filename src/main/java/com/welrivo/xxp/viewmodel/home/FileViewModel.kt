/*
 * Loads the home file list each time fetchFileData is called and exposes the list, a loading flag
 * and an error message as Compose State. Nothing in this class starts a load, so callers must
 * invoke fetchFileData themselves. Each call runs one coroutine that reads a separate preferences
 * file and uses the stored JSON if it is younger than sixty minutes and parses. Otherwise it
 * fetches from the API and stores the JSON together with the timestamp taken when the call began.
 * Business errors pass their message to the UI, and other exceptions show a generic network
 * message.
 */
package com.welrivo.xxp.viewmodel.home

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.home.FileItem
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 文件列表 ViewModel
 *
 * 职责：
 * 1. 拉取首页文件资源数据（通过 ApiService.fetchFileData + unwrap）。
 * 2. 本地 60 分钟缓存（SharedPreferences）。
 * 3. 提供 isLoading / fileItems / errorMessage 给 Compose 绑定使用。
 * 4. 统一错误处理：BizException 传递业务 message，普通异常显示通用提示。
 *
 * 日志策略：
 * - 关键流程（缓存命中/网络成功/失败/解析异常）打印日志。
 * - 错误通过 errorMessage 透出给 UI。
 */
@HiltViewModel
class FileViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // 文件数据列表
    private val _fileItems = mutableStateOf<List<FileItem>>(emptyList())
    /**
     * A read-only view backed by _fileItems, so only this class can replace the list.
     */
    val fileItems: State<List<FileItem>> = _fileItems

    // 加载状态
    private val _isLoading = mutableStateOf(true)
    /**
     * Starts true even though no load runs at construction, so it stays true until the first
     * fetchFileData call finishes.
     */
    val isLoading: State<Boolean> = _isLoading

    // 错误消息（null 表示无错误）
    private val _errorMessage = mutableStateOf<String?>(null)
    val errorMessage: State<String?> = _errorMessage

    /**
     * 拉取文件数据
     * 流程：缓存检查 -> 命中直接返回 -> 否则网络拉取 unwrap -> 写缓存 -> 更新状态
     */
    fun fetchFileData() {
        // Every call launches a new coroutine. Overlapping calls run side by side, and whichever
        // finishes last sets the final state.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val prefs = context.getSharedPreferences("FileCache", Context.MODE_PRIVATE)
            val lastFetchTime = prefs.getLong("fileLastFetched", 0L)
            // This timestamp is taken before the network call and reused as the stored fetch time,
            // so a cache's age is counted from when the request started.
            val now = System.currentTimeMillis()
            // 60 分钟缓存命中
            if (now - lastFetchTime < 60 * 60 * 1000L) {
                val cachedJson = prefs.getString("fileJson", null)
                if (!cachedJson.isNullOrEmpty()) {
                    // runCatching turns any parse exception into onFailure, which logs the error
                    // and falls through to the network fetch.
                    runCatching { Gson().fromJson(cachedJson, Array<FileItem>::class.java).toList() }
                        .onSuccess {
                            _fileItems.value = it
                            _isLoading.value = false
                            // return@launch ends the coroutine before the try block, so its
                            // finally never runs here. That is why loading is cleared just above.
                            Timber.d("File cache hit size=%d", it.size); return@launch
                        }
                        .onFailure { e -> Timber.w(e, "File cache parse failed, fallback to network") }
                }
            }
            // Reached on a cache miss, an expired cache or a parse failure.
            try {
                // 网络拉取（BizException 表示业务失败）
                val list = apiService.fetchFileData().unwrap()
                _fileItems.value = list
                // The cache is written only after a successful unwrap, so failures leave the old
                // entry and its timestamp untouched.
                prefs.edit()
                    .putString("fileJson", Gson().toJson(list))
                    .putLong("fileLastFetched", now)
                    .apply()
                Timber.d("fetchFileData success size=%d", list.size)
            } catch (e: BizException) {
                // Only a null message falls back to the default text. A blank message is shown as
                // it is.
                _errorMessage.value = e.message ?: "加载文件失败"
                Timber.w("fetchFileData biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _errorMessage.value = "网络错误：请稍后重试"
                Timber.e(e, "fetchFileData exception")
            } finally { _isLoading.value = false }
        }
    }
}
