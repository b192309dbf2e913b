/*
 * Supplies enrollment plans to the UI, taking them from a SharedPreferences JSON cache while it is
 * under 30 minutes old and otherwise from the API. Fetched rows are merged into one row per school
 * code, name and year before they are published and cached. The merged list feeds two derived
 * outputs: the filter option lists and the filtered list. Each selection or search change writes
 * its state flow and then rebuilds the filtered list, where empty selections mean "no
 * restriction".
 */
package com.welrivo.xxp.viewmodel.zsjh

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.zsjh.EnrollmentPlan
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class ZSJHViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * This one preferences file holds both the fetch timestamp and the merged plans as JSON.
     */
    private val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * The cache lifetime is 30 × 60 × 1000 = 1,800,000 ms.
     */
    private val cacheDuration = TimeUnit.MINUTES.toMillis(30) // 30 分钟

    // 数据状态
    private val _plans = MutableStateFlow<List<EnrollmentPlan>>(emptyList())
    private val _filteredPlans = MutableStateFlow<List<EnrollmentPlan>>(emptyList())
    private val _isLoading = MutableStateFlow(false)
    private val _error = MutableStateFlow<String?>(null)

    // 筛选条件
    private val _searchQuery = MutableStateFlow("")
    private val _selectedProvince = MutableStateFlow("")
    private val _selectedYear = MutableStateFlow("")
    private val _selectedBatch = MutableStateFlow("")

    // 筛选选项（动态生成）
    private val _provinceOptions = MutableStateFlow<List<String>>(emptyList())
    private val _yearOptions = MutableStateFlow<List<String>>(emptyList())
    private val _batchOptions = MutableStateFlow<List<String>>(emptyList())

    // 公开状态流
    val plans: StateFlow<List<EnrollmentPlan>> = _plans
    val filteredPlans: StateFlow<List<EnrollmentPlan>> = _filteredPlans
    val isLoading: StateFlow<Boolean> = _isLoading
    val error: StateFlow<String?> = _error
    val searchQuery: StateFlow<String> = _searchQuery
    val selectedProvince: StateFlow<String> = _selectedProvince
    val selectedYear: StateFlow<String> = _selectedYear
    val selectedBatch: StateFlow<String> = _selectedBatch
    val provinceOptions: StateFlow<List<String>> = _provinceOptions
    val yearOptions: StateFlow<List<String>> = _yearOptions
    val batchOptions: StateFlow<List<String>> = _batchOptions

    init {
        // 初始化时加载招生计划数据
        fetchEnrollmentPlans()
    }

    /**
     * Also runs once from init. Later calls inside the cache window reuse the cache instead of
     * reaching the network.
     */
    fun fetchEnrollmentPlans() {
        val now = System.currentTimeMillis()
        val lastFetch = sharedPreferences.getLong("lastPlansFetchTime", 0)
        // With no stored time, lastFetch is 0, so the difference is huge and the network path is
        // taken.
        if (now - lastFetch < cacheDuration) {
            val cachedJson = sharedPreferences.getString("plans", null)
            if (!cachedJson.isNullOrEmpty()) {
                runCatching {
                    // The cache already holds merged rows, so they are published without calling
                    // mergePlans again.
                    Gson().fromJson(cachedJson, Array<EnrollmentPlan>::class.java).toList()
                }.onSuccess { cached ->
                    _plans.value = cached
                    applyFilters()
                    updateFilterOptions(cached)
                    Timber.d("使用缓存招生计划 size=%d", cached.size)
                    // runCatching and onSuccess are inline, so this return leaves
                    // fetchEnrollmentPlans itself and skips the network request below. A parse
                    // failure falls through to the network instead.
                    return
                }.onFailure { th ->
                    Timber.w(th, "招生计划缓存解析失败，回退到网络")
                }
            }
        }
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // An error result from unwrap surfaces here as a BizException, which is handled by
                // the first catch.
                val fresh = apiService.getEnrollmentPlans().unwrap()
                val merged = mergePlans(fresh)
                _plans.value = merged
                applyFilters()
                updateFilterOptions(merged)
                sharedPreferences.edit().apply {
                    // The timestamp is the time captured before the request started, so the cache
                    // age counts from that moment.
                    putLong("lastPlansFetchTime", now)
                    putString("plans", Gson().toJson(merged))
                    apply()
                }
                Timber.d("招生计划请求成功 size=%d", merged.size)
            } catch (e: BizException) {
                // When the exception carries no message, a generic failure text is used instead.
                _error.value = e.message ?: "获取招生计划失败"
                Timber.w("招生计划业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _error.value = "网络错误：请稍后重试"
                Timber.e(e, "招生计划请求异常")
            } finally {
                // Runs on success and on both failure paths, so the loading flag cannot stay true.
                _isLoading.value = false
            }
        }
    }

    // 按学校代码、学校名称和年份分组合并数据
    private fun mergePlans(plans: List<EnrollmentPlan>): List<EnrollmentPlan> {
        // Rows sharing a key collapse into one. For example, code A1, name X and year 2024 give
        // the key "A1_X_2024".
        return plans.groupBy {
            "${it.schoolCode}_${it.schoolName}_${it.plannedYear}"
        }.map { (_, groupedPlans) ->
            val firstPlan = groupedPlans.first()
            // Distinct values are joined with ", ". updateFilterOptions and containsExact split on
            // "," and trim, which recovers the single values.
            val provinces = groupedPlans.mapNotNull { it.province }.distinct().joinToString(", ")
            val batches = groupedPlans.mapNotNull { it.batch }.distinct().joinToString(", ")
            // Numbers that are null or not integers count as 0. For example, "30", "abc" and null
            // sum to "30".
            val totalNumber = groupedPlans.sumOf { 
                it.plannedNumber?.toIntOrNull() ?: 0 
            }.toString()

            // 创建合并后的EnrollmentPlan
            firstPlan.copy(
                province = provinces,
                batch = batches,
                plannedNumber = totalNumber
            )
        }
    }

    // 动态生成筛选选项
    private fun updateFilterOptions(plans: List<EnrollmentPlan>) {
        // 省份选项（支持多省份分割）
        val provinces = plans.flatMap { plan ->
            plan.province?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                ?: emptyList()
        }
        // The "all" entry always comes first. updateSelectedProvince turns it back into an empty
        // selection.
        _provinceOptions.value = listOf("全部省份") + provinces.distinct().sorted()

        // 招生年份选项
        val years = plans.mapNotNull { it.plannedYear }.filter { it.isNotEmpty() }
        // Years are sorted as strings, newest first, which holds for equal-length year strings.
        _yearOptions.value = listOf("全部年份") + years.distinct().sortedDescending()

        // 批次选项（支持多批次分割）
        val batches = plans.flatMap { plan ->
            plan.batch?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                ?: emptyList()
        }
        _batchOptions.value = listOf("全部批次") + batches.distinct().sorted()
    }

    // 更新搜索查询
    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        applyFilters()
    }

    // 更新省份筛选
    fun updateSelectedProvince(province: String) {
        // An empty string is what applyFilters treats as "no province filter".
        _selectedProvince.value = if (province == "全部省份") "" else province
        applyFilters()
    }

    // 更新年份筛选
    fun updateSelectedYear(year: String) {
        _selectedYear.value = if (year == "全部年份") "" else year
        applyFilters()
    }

    // 更新批次筛选
    fun updateSelectedBatch(batch: String) {
        _selectedBatch.value = if (batch == "全部批次") "" else batch
        applyFilters()
    }

    // 判断逗号分隔字段是否精确包含目标值（默认忽略大小写）
    private fun containsExact(value: String?, target: String, ignoreCase: Boolean = true): Boolean {
        // Null or empty input never matches. applyFilters only calls this with a non-empty
        // selection.
        if (value.isNullOrEmpty() || target.isEmpty()) return false
        // An exact match per piece, not a substring match. For example, "Hebei, Shanxi" with
        // target "shanxi" matches, but target "Shan" does not.
        return value.split(",").any { it.trim().equals(target, ignoreCase) }
    }

    // 应用筛选条件
    private fun applyFilters() {
        // A plan is kept only if all four checks pass. The school name search is a
        // case-insensitive substring match, while the year must be equal.
        _filteredPlans.value = _plans.value.filter { plan ->
            // 学校名称搜索（简单包含）
            val matchesSearch = _searchQuery.value.isEmpty() ||
                    (plan.schoolName?.contains(_searchQuery.value, true) == true)
            // 省份：拆分逗号精确匹配
            val matchesProvince = _selectedProvince.value.isEmpty() ||
                    containsExact(plan.province, _selectedProvince.value)
            // 年份：精确匹配
            val matchesYear = _selectedYear.value.isEmpty() ||
                    plan.plannedYear == _selectedYear.value
            // 批次：拆分逗号精确匹配
            val matchesBatch = _selectedBatch.value.isEmpty() ||
                    containsExact(plan.batch, _selectedBatch.value)
            // 所有筛选条件都满足时才显示
            matchesSearch && matchesProvince && matchesYear && matchesBatch
        }
    }
}
