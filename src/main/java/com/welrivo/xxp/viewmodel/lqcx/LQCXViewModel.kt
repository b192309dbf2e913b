/*
 * Loads the province list and the query-entry list from ApiService and exposes each as a read-only
 * StateFlow alongside a nullable error status. Each load runs in its own viewModelScope coroutine,
 * stores the unwrapped data and clears the error on success, or empties its list on failure.
 * Failures go through handleBizError or handleError, which map them to a NetworkStatus, and then
 * through postStatus, which sets errorState and also emits the status to NetworkStatusManager.
 * Loads are not cancelled or serialised, so overlapping calls race and the last one to finish sets
 * the state.
 */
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
import com.welrivo.xxp.network.lqcx.ProvinceEntry
import com.welrivo.xxp.network.lqcx.QueryEntry
import com.welrivo.xxp.network.yxk.req.QueryEntriesReq
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

/**
 * ViewModel，管理省份与入口数据的加载及网络错误状态。
 */
@HiltViewModel
class LQCXViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {
    // 省份列表 StateFlow（初始空）
    private val _provinces = MutableStateFlow<List<ProvinceEntry>>(emptyList())
    val provinces: StateFlow<List<ProvinceEntry>> get() = _provinces

    // 查询入口列表 StateFlow（初始空）
    private val _queryEntries = MutableStateFlow<List<QueryEntry>>(emptyList())
    val queryEntries: StateFlow<List<QueryEntry>> get() = _queryEntries

    // 错误状态 StateFlow（null 表示正常）
    private val _errorState = MutableStateFlow<NetworkStatus?>(null)
    val errorState: StateFlow<NetworkStatus?> get() = _errorState

    /**
     * 加载省份列表，异常上报 errorState，并使用 unwrap()。
     */
    fun loadProvinces() {
        // The load is asynchronous: the call returns at once, and results arrive only through the
        // StateFlows.
        viewModelScope.launch {
            try {
                // BizException is caught before Exception, so business failures get the code-based
                // mapping rather than the generic one.
                val data = apiService.getProvinces().unwrap()
                _provinces.value = data
                // 成功后清空错误状态
                _errorState.value = null
                Timber.i("省份加载成功 size=%d", data.size)
            } catch (e: BizException) {
                // The list is reset on failure so the UI does not keep showing data from an
                // earlier load.
                _provinces.value = emptyList()
                handleBizError(e)
            } catch (e: Exception) {
                _provinces.value = emptyList()
                handleError(e)
                Timber.e(e, "省份加载异常")
            }
        }
    }

    /**
     * 加载查询入口列表，支持按省份与名称过滤。
     * @param provinceId 省份ID（可选）
     * @param name 入口名称（可选）
     */
    fun loadQueryEntries(provinceId: Int? = null, name: String? = null) {
        viewModelScope.launch {
            try {
                // Both filters are passed as given; null means no filter on that field.
                val data = apiService.getQueryEntries(QueryEntriesReq(provinceId, name)).unwrap()
                _queryEntries.value = data
                _errorState.value = null
                Timber.i("查询入口加载成功 size=%d provinceId=%s name=%s", data.size, provinceId, name)
            } catch (e: BizException) {
                _queryEntries.value = emptyList()
                handleBizError(e)
            } catch (e: Exception) {
                _queryEntries.value = emptyList()
                handleError(e)
                Timber.e(e, "查询入口加载异常 provinceId=%s name=%s", provinceId, name)
            }
        }
    }

    /**
     * 将非业务异常映射为 NetworkStatus 并上报。
     */
    private fun handleError(e: Exception) {
        // For example, HTTP 401 gives Unauthorized, 503 gives ServerError, and 404 gives Unknown
        // carrying the HTTP status message.
        val status = when (e) {
            is HttpException -> {
                when (e.code()) {
                    401 -> NetworkStatus.Unauthorized
                    in 500..599 -> NetworkStatus.ServerError
                    else -> NetworkStatus.Unknown(e.message())
                }
            }
            is java.net.SocketTimeoutException -> NetworkStatus.Timeout
            is IOException -> NetworkStatus.NoConnection
            else -> NetworkStatus.Unknown(e.message)
        }
        postStatus(status)
    }

    /**
     * 将业务错误映射为 NetworkStatus 并上报。
     */
    private fun handleBizError(e: BizException) {
        val status = when (e.code) {
            BizCodes.UNAUTHORIZED -> NetworkStatus.Unauthorized // 归类为未授权
            // The VIP_REQUIRED branch gives the same result as else.
            BizCodes.VIP_REQUIRED -> NetworkStatus.Unknown(e.message)
            else -> NetworkStatus.Unknown(e.message)
        }
        Timber.w("业务失败 code=%d msg=%s trace=%s -> %s", e.code, e.message, e.traceId, status)
        postStatus(status)
    }

    /**
     * 统一状态上报：更新 StateFlow 并发射事件到 NetworkStatusManager。
     */
    private fun postStatus(status: NetworkStatus) {
        _errorState.value = status
        // The emit runs in its own coroutine so postStatus does not suspend, while errorState is
        // updated immediately.
        viewModelScope.launch { NetworkStatusManager.emit(status) }
    }
}
