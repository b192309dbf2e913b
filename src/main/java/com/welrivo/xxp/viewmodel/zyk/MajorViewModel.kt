/*
 * Backs a major search screen: it loads filter options, runs paged searches through ApiService and
 * loads one major's detail, exposing every piece as a read-only StateFlow. Keyword and selections
 * are strings where blank means no filter, and searchMajors reads them when it runs, so setting
 * them does not search by itself. init fetches options and the first page, and loadMore then
 * appends pages until the list reaches the server's total. listJob and detailJob hold running
 * requests so that newer ones can cancel them, and failures land in the shared error flow until
 * clearError.
 */
package com.welrivo.xxp.viewmodel.zyk

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.zyk.MajorDetailDTO
import com.welrivo.xxp.network.zyk.MajorDetailQueryDTO
import com.welrivo.xxp.network.zyk.MajorFilterOptionsDTO
import com.welrivo.xxp.network.zyk.MajorFilterOptionsQueryDTO
import com.welrivo.xxp.network.zyk.MajorListDTO
import com.welrivo.xxp.network.zyk.MajorQueryDTO
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class MajorViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    // 通用错误提示（消费后调用 clearError）
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    // init 拉筛选项时为 true
    private val _isInitLoading = MutableStateFlow(false)
    val isInitLoading: StateFlow<Boolean> = _isInitLoading

    // 列表分页加载
    private val _isListLoading = MutableStateFlow(false)
    val isListLoading: StateFlow<Boolean> = _isListLoading

    // 详情加载
    private val _isDetailLoading = MutableStateFlow(false)
    val isDetailLoading: StateFlow<Boolean> = _isDetailLoading

    // === List & pagination ===
    private val _majors = MutableStateFlow<List<MajorListDTO>>(emptyList())
    val majors: StateFlow<List<MajorListDTO>> = _majors

    private val _total = MutableStateFlow(0L)
    val total: StateFlow<Long> = _total

    /**
     * The last page number the server returned, starting at 1; a next-page search asks for this
     * value plus one.
     */
    private val _pageNum = MutableStateFlow(1)
    val pageNum: StateFlow<Int> = _pageNum

    /**
     * Starts at 20 and is overwritten by the page size the server reports after each successful
     * search.
     */
    private val _pageSize = MutableStateFlow(20)
    val pageSize: StateFlow<Int> = _pageSize

    /**
     * Stays false until the first search succeeds, so loadMore does nothing before then.
     */
    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore

    // === Filters ===
    private val _filterOptions = MutableStateFlow(
        MajorFilterOptionsDTO()
    )
    val filterOptions: StateFlow<MajorFilterOptionsDTO> = _filterOptions

    /**
     * Blank means no filter; searchMajors turns each blank selection into null in the query.
     */
    private val _selectedGradation = MutableStateFlow<String>("")
    val selectedGradation: StateFlow<String> = _selectedGradation

    private val _selectedCategoryCode = MutableStateFlow<String>("")
    val selectedCategoryCode: StateFlow<String> = _selectedCategoryCode

    private val _selectedYear = MutableStateFlow<String>("")
    val selectedYear: StateFlow<String> = _selectedYear

    private val _keyword = MutableStateFlow<String>("")
    val keyword: StateFlow<String> = _keyword

    // === Detail ===
    private val _detail = MutableStateFlow<MajorDetailDTO?>(null)
    val detail: StateFlow<MajorDetailDTO?> = _detail

    /**
     * Hold the running list and detail requests so a reset search or a new detail load can cancel
     * the older one.
     */
    private var listJob: Job? = null
    private var detailJob: Job? = null

    // === Public actions ===

    fun updateKeyword(value: String) {
        _keyword.value = value
    }

    /**
     * 选择学历层次 → 清空学科门类并重新加载联动筛选项；不自动 search
     */
    fun selectGradation(value: String) {
        _selectedGradation.value = value
        _selectedCategoryCode.value = ""
        // A blank gradation passes null, which loads the options without a gradation filter.
        loadFilterOptions(value.takeIf { it.isNotBlank() })
    }

    fun selectCategoryCode(value: String) {
        _selectedCategoryCode.value = value
    }

    fun selectYear(value: String) {
        _selectedYear.value = value
    }

    /** 筛选项尚未加载时执行初始化 */
    fun init() {
        // Non-empty gradations are taken as the sign that init already ran; if the server returns
        // no gradations, a later init call runs again.
        if (_filterOptions.value.gradations.isNotEmpty()) {
            // 已经初始化过，跳过
            return
        }
        viewModelScope.launch {
            _isInitLoading.value = true
            try {
                loadFilterOptionsInternal(null)
                // searchMajors launches its own job and handles its own errors, so this try only
                // sees filter-option failures, and isInitLoading turns false before the first page
                // arrives; if the options fail, no search starts.
                searchMajors(reset = true)
                _error.value = null
            } catch (e: BizException) {
                _error.value = e.message ?: "加载失败"
                Timber.w(e, "init biz error")
            } catch (e: Exception) {
                _error.value = "加载失败：网络错误"
                Timber.e(e, "init error")
            } finally {
                _isInitLoading.value = false
            }
        }
    }

    /**
     * Failures are only logged and do not reach error; no job is kept, so a later call does not
     * cancel an earlier one.
     */
    fun loadFilterOptions(majorGradation: String?) {
        viewModelScope.launch {
            try {
                loadFilterOptionsInternal(majorGradation)
            } catch (e: Exception) {
                Timber.e(e, "loadFilterOptions error")
            }
        }
    }

    private suspend fun loadFilterOptionsInternal(majorGradation: String?) {
        _filterOptions.value = apiService.getMajorFilterOptions(
            MajorFilterOptionsQueryDTO(
                majorGradation = majorGradation.takeIf { it.isNullOrBlank().not() }
            )
        ).unwrap()
    }

    fun searchMajors(reset: Boolean = true) {
        // A reset (a new search or resetFilters) cancels a page still loading; a next page asked
        // for while one loads is dropped.
        if (reset) listJob?.cancel() else if (_isListLoading.value) return
        listJob = viewModelScope.launch {
            _isListLoading.value = true
            try {
                // For example, after page 2 has loaded, a next-page search asks for page 3.
                val targetPage = if (reset) 1 else _pageNum.value + 1
                val result = apiService.searchMajors(
                    MajorQueryDTO(
                        keyword = _keyword.value.takeIf { it.isNotBlank() },
                        majorGradation = _selectedGradation.value.takeIf { it.isNotBlank() },
                        majorCategoryCode = _selectedCategoryCode.value.takeIf { it.isNotBlank() },
                        majorYear = _selectedYear.value.takeIf { it.isNotBlank() },
                        pageNum = targetPage,
                        pageSize = _pageSize.value
                    )
                ).unwrap()
                // A reset replaces the list, while a next page is appended to the items already
                // shown.
                val merged = if (reset) result.list else _majors.value + result.list
                _majors.value = merged
                _total.value = result.total
                _pageNum.value = result.pageNum
                _pageSize.value = result.pageSize
                // With total 45 and 20 per page, the merged counts are 20, then 40, then 45;
                // hasMore is true after the first two pages and false after the third.
                _hasMore.value = merged.size.toLong() < result.total
                _error.value = null
                Timber.d("searchMajors success page=%d size=%d total=%d merged=%d", result.pageNum, result.pageSize, result.total, merged.size)
            } catch (e: BizException) {
                _error.value = e.message ?: "查询失败"
                Timber.w(e, "searchMajors biz error")
            } catch (e: CancellationException) {
                // Rethrown so a cancelled search is not reported as a network error.
                throw e
            } catch (e: Exception) {
                _error.value = "查询失败：网络错误"
                Timber.e(e, "searchMajors error")
            } finally {
                // A cancelled page leaves the flag to the search that replaced it.
                if (isActive) _isListLoading.value = false
            }
        }
    }

    fun loadMore() {
        // Also drops the call when no more pages remain, according to the last successful search.
        if (_isListLoading.value || _hasMore.value.not()) return
        searchMajors(reset = false)
    }

    fun loadDetail(majorId: Int) {
        // A new call cancels the previous one, so only the last major asked for is kept in detail.
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            _isDetailLoading.value = true
            try {
                // On failure the previously loaded detail stays in place.
                _detail.value = apiService.getMajorDetail(MajorDetailQueryDTO(majorId)).unwrap()
                _error.value = null
            } catch (e: BizException) {
                _error.value = e.message ?: "详情加载失败"
                Timber.w(e, "loadDetail biz error")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _error.value = "详情加载失败：网络错误"
                Timber.e(e, "loadDetail error")
            } finally {
                if (isActive) _isDetailLoading.value = false
            }
        }
    }

    fun clearDetail() {
        // Does not cancel detailJob, so a load that is still running can fill detail again
        // afterwards.
        _detail.value = null
    }

    fun resetFilters() {
        _keyword.value = ""
        _selectedGradation.value = ""
        _selectedCategoryCode.value = ""
        _selectedYear.value = ""
        // The reset search cancels any page still loading and starts again from page 1 with every
        // filter blank.
        loadFilterOptions(null)
        searchMajors(reset = true)
    }

    fun clearError() {
        _error.value = null
    }
}
