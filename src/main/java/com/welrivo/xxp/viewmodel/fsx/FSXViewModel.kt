/*
 * Holds the state for a screen that browses schools by province and shows one school's score
 * lines, all fetched through ApiService. On creation it loads the region list, matches the current
 * selection against that list, and then loads that province's schools. Choosing a new province
 * clears the score lines and reloads schools, and filteredSchools narrows the school list by the
 * search keyword. Each load runs in viewModelScope, sets its own loading flag, and resets that
 * flag in finally. On failure each load empties the lists it feeds; province and school loads also
 * set error, while score loads only log.
 */
package com.welrivo.xxp.viewmodel.fsx

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.fsx.req.SchoolCodeReq
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.YearlyScoreVO
import com.welrivo.xxp.network.yxk.req.GetSchoolsByRegionReq
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class FSXViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val TAG = "FSXViewModel"

    private val _isLoadingProvinces = MutableStateFlow(false)
    val isLoadingProvinces: StateFlow<Boolean> = _isLoadingProvinces

    private val _isLoadingSchools = MutableStateFlow(false)
    val isLoadingSchools: StateFlow<Boolean> = _isLoadingSchools

    private val _isLoadingScores = MutableStateFlow(false)
    val isLoadingScores: StateFlow<Boolean> = _isLoadingScores

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _provinces = MutableStateFlow<List<String>>(emptyList())
    val provinces: StateFlow<List<String>> = _provinces

    /**
     * Starting selection; loadRegionsAndInitSelection replaces it with the best match from the
     * server list, or with the first entry if nothing matches.
     */
    private val _selectedProvince = MutableStateFlow("广西壮族自治区")
    val selectedProvince: StateFlow<String> = _selectedProvince

    private val _schools = MutableStateFlow<List<SchoolListResponse>>(emptyList())
    val schools: StateFlow<List<SchoolListResponse>> = _schools

    // ✅ 搜索关键词
    private val _searchKeyword = MutableStateFlow("")
    val searchKeyword: StateFlow<String> = _searchKeyword

    // ✅ 过滤后的院校列表
    val filteredSchools: StateFlow<List<SchoolListResponse>> =
        combine(_schools, _searchKeyword) { list, keyword ->
            val k = keyword.trim()
            // The keyword is trimmed first, so "  " returns the whole list and " 10 " matches any
            // name or code containing "10", ignoring case.
            if (k.isBlank()) list
            else list.filter {
                // A null name or code becomes "", which never contains a non-blank keyword, so
                // that field never matches.
                it.schoolName.orEmpty().contains(k, ignoreCase = true) ||
                        it.schoolCode.orEmpty().contains(k, ignoreCase = true)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _scoreLines = MutableStateFlow<List<YearlyScoreVO>>(emptyList())
    val scoreLines: StateFlow<List<YearlyScoreVO>> = _scoreLines

    init {
        loadInitialData()
    }

    fun loadInitialData() {
        viewModelScope.launch {
            loadRegionsAndInitSelection()
        }
    }

    fun updateSearchKeyword(keyword: String) {
        _searchKeyword.value = keyword
    }

    fun updateSelectedProvince(province: String) {
        if (province.isBlank()) return
        // Selecting the current province again does nothing; reloadCurrentProvinceSchools is the
        // way to refetch the same province.
        if (province == _selectedProvince.value) return

        // The selection is set and the old school's score lines are cleared before the reload, so
        // scores from the previous province are never shown next to the new list.
        _selectedProvince.value = province

        // ✅ 切换省份时：清空分数线
        _scoreLines.value = emptyList()

        // ✅ 重新拉取院校
        loadSchoolsByProvince(province)
    }

    /** ✅ 同一个省份下重新拉取院校（不会触发 updateSelectedProvince 的重复跳过） */
    fun reloadCurrentProvinceSchools() {
        val province = _selectedProvince.value.trim()
        if (province.isBlank()) return
        loadSchoolsByProvince(province, forceLog = true)
    }


    // ✅省份别名归一
    private fun normalizeProvinceName(raw: String): String {
        // Maps short region names such as "广西" to the full names the server list is expected to
        // hold; any other input is returned trimmed.
        val s = raw.trim()
        return when (s) {
            "广西" -> "广西壮族自治区"
            "宁夏" -> "宁夏回族自治区"
            "新疆" -> "新疆维吾尔自治区"
            "西藏" -> "西藏自治区"
            "内蒙古" -> "内蒙古自治区"
            else -> s
        }
    }

    /** ✅策略：精确 -> 包含（兜底） */
    private fun findBestProvince(list: List<String>, target: String): String? {
        // Null tells the caller to fall back to the first entry.
        if (list.isEmpty()) return null
        val normalized = normalizeProvinceName(target)

        // Precedence is exact normalized match, exact raw match, then substring either way using
        // the raw name, then substring using the normalized name. For example, target "广西" matches
        // "广西壮族自治区" at the first step.
        list.find { it == normalized }?.let { return it }
        list.find { it == target }?.let { return it }
        list.find { it.contains(target) || target.contains(it) }?.let { return it }
        list.find { it.contains(normalized) || normalized.contains(it) }?.let { return it }

        return null
    }

    // ==================================================
    // 省份加载（拉取成功后才初始化选中省份）
    // ==================================================
    fun loadRegionsAndInitSelection() {
        viewModelScope.launch {
            _isLoadingProvinces.value = true
            _error.value = null

            try {
                val list = apiService.getRegions().unwrap()
                // Entries are trimmed and blank ones dropped before matching, so the exact-match
                // steps compare clean names.
                val cleaned = list.map { it.trim() }.filter { it.isNotBlank() }

                _provinces.value = cleaned

                // If the list is empty, this ends as "", which the branch below turns into an
                // empty school list.
                val selected =
                    findBestProvince(cleaned, _selectedProvince.value)
                        ?: cleaned.firstOrNull()
                        ?: ""

                _selectedProvince.value = selected

                Timber.d("✅ 省份加载成功 size=%d selected=%s", cleaned.size, selected)

                if (selected.isNotBlank()) {
                    loadSchoolsByProvince(selected)
                } else {
                    _schools.value = emptyList()
                }

            } catch (e: BizException) {
                // Both lists are cleared, but _selectedProvince keeps its earlier value.
                _provinces.value = emptyList()
                _schools.value = emptyList()

                Timber.w(
                    "❌ 获取省份业务失败 code=%d msg=%s trace=%s",
                    e.code, e.message, e.traceId
                )
                // The server message is used when present, otherwise a fixed fallback.
                _error.value = e.message ?: "获取省份失败"

            } catch (e: Exception) {
                _provinces.value = emptyList()
                _schools.value = emptyList()

                Timber.e(e, "❌ 获取省份异常")
                _error.value = "网络错误：获取省份失败"

            } finally {
                _isLoadingProvinces.value = false
            }
        }
    }

    // ==================================================
    // ✅ 获取院校列表（按省份）
    // ==================================================
    private fun loadSchoolsByProvince(province: String, forceLog: Boolean = false) {
        viewModelScope.launch {
            // A blank province only clears the list; no loading flag is set and no request is
            // sent.
            val p = province.trim()
            if (p.isBlank()) {
                _schools.value = emptyList()
                return@launch
            }

            _isLoadingSchools.value = true
            _error.value = null

            try {
                val schoolList = apiService.getSchoolsByRegion(
                    GetSchoolsByRegionReq(p)
                ).unwrap()

                // Earlier loads are not cancelled, so when requests overlap, whichever finishes
                // last sets the list.
                _schools.value = schoolList

                // forceLog changes only the log message, not what is loaded.
                if (forceLog) {
                    Timber.d("🔄 重新加载省份院校成功 province=%s size=%d", p, schoolList.size)
                } else {
                    Timber.d("✅ 获取省份院校成功 province=%s size=%d", p, schoolList.size)
                }

            } catch (e: BizException) {
                _schools.value = emptyList()

                Timber.w(
                    "❌ 获取省份院校业务失败 code=%d msg=%s trace=%s province=%s",
                    e.code, e.message, e.traceId, p
                )
                _error.value = e.message ?: "获取院校失败"

            } catch (e: Exception) {
                _schools.value = emptyList()

                Timber.e(e, "❌ 获取省份院校异常 province=%s", p)
                _error.value = "网络错误：请稍后重试"

            } finally {
                _isLoadingSchools.value = false
            }
        }
    }

    fun fetchAllScoreLines(schoolCode: String) {
        viewModelScope.launch {
            val code = schoolCode.trim()
            // A blank code clears the scores without a request.
            if (code.isBlank()) {
                _scoreLines.value = emptyList()
                return@launch
            }

            _isLoadingScores.value = true
            try {
                val list = apiService.getAllScoreLines(SchoolCodeReq(code)).unwrap()
                _scoreLines.value = list

                Timber.i("✅ 获取全部分数线成功 size=%d schoolCode=%s", list.size, code)
            } catch (e: BizException) {
                _scoreLines.value = emptyList()
                Timber.w("❌ 获取全部分数线业务失败 code=%d msg=%s trace=%s schoolCode=%s", e.code, e.message, e.traceId, code)
            } catch (e: Exception) {
                _scoreLines.value = emptyList()
                Timber.e(e, "❌ 获取全部分数线异常 schoolCode=%s", code)
            } finally {
                _isLoadingScores.value = false
            }
        }
    }

    fun clearScoreLines() {
        // An in-flight fetchAllScoreLines is not cancelled and can refill the list after this
        // runs.
        _scoreLines.value = emptyList()
    }
}
