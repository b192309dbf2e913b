/*
 * Loads enrollment plan lists for a school from ApiService and exposes them, with loading and
 * error flags, as StateFlows for a UI to collect. fetchEnrollmentPlans stores each result twice,
 * as an untouched copy and a displayed copy; filterByProvince and resetFilter only rebuild the
 * displayed copy from the untouched one, so they yield an empty list until a fetch succeeds.
 * fetchHistoricalPlans is independent, with its own flows, querying three fixed years in parallel
 * and keeping only plans that match a batch and an optional gradation.
 */
package com.welrivo.xxp.viewmodel.zsjh

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.zsjh.EnrollmentPlanFile
import com.welrivo.xxp.network.zyk.req.GetEnrollmentPlansDetailReq
import com.google.gson.Gson

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

@HiltViewModel
class ZSJHDetailViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    private val cacheDuration = 30 * 60 * 1000L // 30分钟

    /**
     * The list shown to the UI, which may be a province-filtered subset of the last fetched
     * result.
     */
    private val _enrollmentPlans = MutableStateFlow<List<EnrollmentPlanFile>>(emptyList())
    val enrollmentPlans: StateFlow<List<EnrollmentPlanFile>> = _enrollmentPlans.asStateFlow()

    // 保存原始数据用于过滤
    private val _originalPlans = MutableStateFlow<List<EnrollmentPlanFile>>(emptyList())

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    //历年招生计划
    private val _historicalPlans =
        MutableStateFlow<Map<String, List<EnrollmentPlanFile>>>(emptyMap())
    val historicalPlans: StateFlow<Map<String, List<EnrollmentPlanFile>>> =
        _historicalPlans.asStateFlow()

    private val _historicalLoading = MutableStateFlow(false)
    val historicalLoading: StateFlow<Boolean> = _historicalLoading.asStateFlow()

    private val _historicalError = MutableStateFlow<String?>(null)
    val historicalError: StateFlow<String?> = _historicalError.asStateFlow()

    private val gson = Gson()

    /**
     * Each call launches a new coroutine without cancelling earlier ones, so overlapping calls can
     * complete in any order and whichever finishes last sets the lists.
     */
    fun fetchEnrollmentPlans(schoolCode: String, year: String) {
        viewModelScope.launch {
            // Clearing the error before the request keeps a retry from showing the previous
            // failure while loading.
            _isLoading.value = true
            _error.value = null
            try {
                val list: List<EnrollmentPlanFile> = apiService.getEnrollmentPlansDetail(
                    GetEnrollmentPlansDetailReq(schoolCode, year)
                ).unwrap()
                _originalPlans.value = list
                _enrollmentPlans.value = list
                Timber.d("招生计划详情网络成功 schoolCode=%s year=%s size=%d", schoolCode, year, list.size)
            } catch (e: BizException) {
                // Both lists are emptied on failure so a later resetFilter or filterByProvince
                // cannot bring back results from an earlier successful fetch; the server message
                // is used when present, otherwise a fixed fallback text.
                _originalPlans.value = emptyList()
                _enrollmentPlans.value = emptyList()
                _error.value = e.message ?: "加载招生计划详情失败"
                Timber.w("招生计划详情业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _originalPlans.value = emptyList()
                _enrollmentPlans.value = emptyList()
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "招生计划详情异常 schoolCode=%s year=%s", schoolCode, year)
            } finally {
                // Runs on success and on both failure paths, so the loading flag cannot stay stuck
                // at true.
                _isLoading.value = false
            }
        }
    }

    fun fetchHistoricalPlans(schoolCode: String, batch: String, gradation: String?) {
        viewModelScope.launch {
            _historicalLoading.value = true
            _historicalError.value = null
            try {
                val targetYears = listOf("2023", "2022", "2021")
                // The three requests run concurrently on the IO dispatcher; if any one throws,
                // coroutineScope cancels the others and rethrows, so the catch blocks below handle
                // it and no partial map is published.
                val results = coroutineScope {
                    targetYears.map { year ->
                        async(Dispatchers.IO) {
                            val list: List<EnrollmentPlanFile> = apiService.getEnrollmentPlansDetail(
                                GetEnrollmentPlansDetailReq(schoolCode, year)
                            ).unwrap()
                            // A null gradation matches every gradation, so only the batch has to
                            // match; with a non-null gradation both fields must be equal.
                            val filtered = list.filter { plan ->
                                plan.batch == batch && (gradation == null || plan.gradation == gradation)
                            }
                            year to filtered
                        }
                    }.awaitAll()
                }.toMap()
                // Keys are the year strings; a year with no matching plans still maps to an empty
                // list, so a successful load always holds three entries.
                _historicalPlans.value = results
                Timber.d("历史招生计划网络成功 schoolCode=%s years=%d", schoolCode, results.size)
            } catch (e: BizException) {
                _historicalPlans.value = emptyMap()
                _historicalError.value = e.message ?: "获取历史招生计划失败"
                Timber.w("历史招生计划业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _historicalPlans.value = emptyMap()
                _historicalError.value = "网络错误：请稍后重试"
                Timber.e(e, "历史招生计划异常 schoolCode=%s", schoolCode)
            } finally {
                _historicalLoading.value = false
            }
        }
    }

    // 按省份筛选
    fun filterByProvince(province: String) {
        // A blank query such as "" or "  " restores the full fetched list instead of filtering.
        _enrollmentPlans.value = if (province.isBlank()) {
            _originalPlans.value
        } else {
            // contains is a case-sensitive substring match, and plans whose province is null are
            // dropped because null == true is false.
            _originalPlans.value.filter { it.province?.contains(province) == true }
        }
    }

    // 重置筛选
    fun resetFilter() {
        _enrollmentPlans.value = _originalPlans.value
    }
}
