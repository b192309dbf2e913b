/*
 * Loads the school list for the explore screen and exposes it, a loading flag and an error message
 * as read-only StateFlows. Construction starts loadSchools, which returns at once with any
 * non-null cached list. Otherwise it fetches from ApiService, keeps entries whose schoolRegion
 * equals the hard-coded region name, then publishes and caches them. Business and other exceptions
 * map to different error texts, and loading is cleared in finally. retry resets state and runs the
 * same path.
 */
package com.welrivo.xxp.viewmodel.explorer

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.req.GetSchoolsReq
import com.welrivo.xxp.utils.SwiperCache
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * "探索"页面 ViewModel：先查缓存（SwiperCache.getCachedSchoolList()）命中则直接展示；
 * 未命中才请求后端 getSchools，按省份过滤，结果写回缓存。
 *
 * 加载状态：
 * - [isLoading]：是否正在加载
 * - [error]：网络/服务端错误信息，可通过 [retry] 重试
 */
@HiltViewModel
class ExploreViewModel @Inject constructor(
    private val apiService: ApiService,
    private val swiperCache: SwiperCache,
) : ViewModel() {

    private val _schools = MutableStateFlow<List<SchoolListResponse>>(emptyList())
    val schools: StateFlow<List<SchoolListResponse>> = _schools.asStateFlow()

    // 初始为 true
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        loadSchools()
    }

    /**
     * Each call launches a new coroutine without cancelling earlier ones, so overlapping calls can
     * both write the flows.
     */
    private fun loadSchools() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // 先查缓存：非 null 即视为命中（空列表也算命中）
                swiperCache.getCachedSchoolList()?.let { cached ->
                    _schools.value = cached
                    // Leaving the coroutine here still runs finally, so isLoading also turns false
                    // on a cache hit.
                    return@launch
                }

                val resp = apiService.getSchools(GetSchoolsReq())
                val list = resp.unwrap()
                    .filter { it.schoolRegion == "广西壮族自治区" }

                _schools.value = list
                // Caching runs after publishing, so an exception here sets an error while schools
                // already shows the list.
                swiperCache.cacheSchoolList(list)
            } catch (e: BizException) {
                _error.value = "获取院校失败：${e.message ?: "未知错误"}"
                Timber.w("loadSchools biz fail code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "loadSchools exception")
            } finally {
                // 无论成功/失败都关闭 loading
                _isLoading.value = false
            }
        }
    }

    /** 重新展示 loading 并再次请求 */
    fun retry() {
        // These are set at once, so observers see loading and no error before the launched
        // coroutine runs.
        _isLoading.value = true
        _error.value = null
        loadSchools()
    }
}
