package com.welrivo.xxp.viewmodel.lqcx

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.NetworkStatus
import com.welrivo.xxp.network.base.NetworkStatusManager
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.lqcx.QueryEntry
import com.welrivo.xxp.network.yxk.req.QueryEntriesReq
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

/**
 * 查询入口列表加载 ViewModel（“全量 + id 缓存”策略）。
 *
 * 行为摘要：
 * 1. 使用 id 缓存：再次 loadQueryEntries(id) 相同且已有数据不重复请求；报错后切换 id 或刷新可重新请求。
 * 2. 错误统一映射为 NetworkStatus 并推送 NetworkStatusManager。
 */
@HiltViewModel
class LQCXDetailViewModel @Inject constructor(
     private val apiService: ApiService
 ) : ViewModel() {

    // ---------------------------------------------------------------------
    // 查询入口加载状态与数据管理
    // ---------------------------------------------------------------------
    private var lastLoadedId: Int? = null  // 记录最后请求的 id，实现基于 id 的缓存，避免同一 id 重复请求
    private val _queryEntries = MutableStateFlow<List<QueryEntry>>(emptyList())  // 查询入口列表，初始为空
     val queryEntries: StateFlow<List<QueryEntry>> = _queryEntries  // 对外暴露的查询入口列表流
    /**
     * Starts as true so the UI shows the loading indicator before the first load begins.
     */
    private val _isLoading = MutableStateFlow(true)  // 加载状态，true 表示正在加载，初始为 true
     val isLoading: StateFlow<Boolean> = _isLoading  // 对外暴露的加载状态流，用于 UI 显示加载指示器
    private val _errorState = MutableStateFlow<NetworkStatus?>(null)  // 当前网络 / 权限状态错误，由 NetworkStatus 统一建模
    val errorState: StateFlow<NetworkStatus?> = _errorState  // 暴露给 UI 层
    private var loadJob: Job? = null

     // ---------------------------------------------------------------------
     // 查询入口加载逻辑（缓存以传入 id 为 key）
     // ---------------------------------------------------------------------
     fun loadQueryEntries(id: Int) {
         // id 缓存：相同 id 且已有数据则跳过
         if (lastLoadedId == id && _queryEntries.value.isNotEmpty()) return
         // The id is recorded before the request, but the cache check also needs a non-empty list,
         // so a failed or empty load of the same id is requested again.
         lastLoadedId = id
         // A load still running for an earlier id is cancelled, so its entries never land here.
         loadJob?.cancel()
         loadJob = viewModelScope.launch {
             _isLoading.value = true
             try {
                 val unwrapped = apiService.getQueryEntries(QueryEntriesReq(id = id)).unwrap()
                 _queryEntries.value = unwrapped
                 _errorState.value = null
                 Timber.i("查询入口加载成功 id=%d size=%d", id, unwrapped.size)
             } catch (e: BizException) {
                 // Clearing the list on failure keeps the previous id's entries off screen and
                 // keeps the cache check from skipping a retry.
                 _queryEntries.value = emptyList()
                 handleBizError(e, id)
             } catch (e: CancellationException) {
                 throw e
             } catch (e: Exception) {
                 _queryEntries.value = emptyList()
                 handleError(e)
                 Timber.e(e, "查询入口加载异常 id=%d", id)
             } finally {
                 // Runs on success and on failure, so the indicator never stays on; a cancelled
                 // load leaves it to the load that replaced it.
                 if (isActive) _isLoading.value = false
             }
         }
     }

    private fun handleBizError(e: BizException, id: Int) {
        val status = when (e.code) {
            BizCodes.UNAUTHORIZED -> NetworkStatus.Unauthorized
            BizCodes.VIP_REQUIRED -> NetworkStatus.Unknown(e.message)
            else -> NetworkStatus.Unknown(e.message)
        }
        Timber.w("查询入口业务失败 id=%d code=%d msg=%s trace=%s -> %s", id, e.code, e.message, e.traceId, status)
        postStatus(status)
    }

    private fun handleError(e: Exception) {
        val status = when (e) {
            is HttpException -> when (e.code()) {
                401 -> NetworkStatus.Unauthorized
                in 500..599 -> NetworkStatus.ServerError
                else -> NetworkStatus.Unknown(e.message())
            }
            is SocketTimeoutException -> NetworkStatus.Timeout
            is IOException -> NetworkStatus.NoConnection
            else -> NetworkStatus.Unknown(e.message)
        }
        postStatus(status)
    }

    private fun postStatus(status: NetworkStatus) {
        // The error state is set at once; the broadcast to NetworkStatusManager runs in its own
        // coroutine.
        _errorState.value = status
        viewModelScope.launch { NetworkStatusManager.emit(status) }
    }
 }
