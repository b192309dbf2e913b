/*
 * Loads score categories and enabled score batches as soon as the view model is created, loads a
 * province's rank-batch mapping on request, and then fetches the rank list and grouped school
 * recommendations for a score. Each load runs in viewModelScope, raises its own loading flag,
 * publishes results through a private MutableStateFlow exposed read-only, and lowers the flag in
 * finally. The tag helpers read only the mapping already held in _mappingAll, so
 * loadRankBatchMappingsByProvince has to finish before fetchPredictionAndRecommendation can
 * require or choose a tag. Until it finishes, no tag is required and null is sent.
 */
package com.welrivo.xxp.viewmodel.lqyc

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.fsx.ScoreBatch
import com.welrivo.xxp.network.fsx.ScoreCategory
import com.welrivo.xxp.network.fsx.req.RankBatchMappingReq
import com.welrivo.xxp.network.fsx.req.RankListReq
import com.welrivo.xxp.network.fsx.req.RecommendGroupedReq
import com.welrivo.xxp.network.lqyc.RankBatchMappingDTO
import com.welrivo.xxp.network.lqyc.RankResult
import com.welrivo.xxp.network.lqyc.RecommendedSchool
import com.welrivo.xxp.ui.lqyc.SubjectType
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * 预测 ViewModel：负责加载科类/批次映射、一分一段排名、院校推荐。
 *
 * - 业务失败抛 [BizException]，这里只负责兜底展示。
 */
@HiltViewModel
class PredictionViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    private val _rankList = MutableStateFlow<List<RankResult>>(emptyList())
    val rankList: StateFlow<List<RankResult>> = _rankList

    private val _recommendGrouped = MutableStateFlow<List<RecommendedSchool>>(emptyList())
    val recommendGrouped: StateFlow<List<RecommendedSchool>> = _recommendGrouped

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    /**
     * User-facing message written only by fetchPredictionAndRecommendation. It is reset when each
     * fetch starts and by clearError, and the other loaders never touch it.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _categories = MutableStateFlow<List<ScoreCategory>>(emptyList())
    val categories: StateFlow<List<ScoreCategory>> = _categories

    private val _categoryLoading = MutableStateFlow(false)
    val categoryLoading: StateFlow<Boolean> = _categoryLoading

    private val _batches = MutableStateFlow<List<ScoreBatch>>(emptyList())
    val batches: StateFlow<List<ScoreBatch>> = _batches

    private val _batchLoading = MutableStateFlow(false)
    val batchLoading: StateFlow<Boolean> = _batchLoading

    /**
     * Holds the rows from the last mapping load. A failed load empties it, so isTagRequired then
     * returns false for every province and batch.
     */
    private val _mappingAll = MutableStateFlow<List<RankBatchMappingDTO>>(emptyList())
    val mappingAll: StateFlow<List<RankBatchMappingDTO>> = _mappingAll

    private val _mappingLoading = MutableStateFlow(false)
    val mappingLoading: StateFlow<Boolean> = _mappingLoading

    /**
     * Read only when the chosen batch requires a tag. A blank or whitespace-only value counts as
     * unset.
     */
    private val _selectedTag = MutableStateFlow<String?>(null)
    val selectedTag: StateFlow<String?> = _selectedTag

    /**
     * Both loads start concurrently, so neither can rely on the other having finished.
     */
    init {
        loadCategories()
        loadBatches()
    }

    fun setSelectedTag(tag: String?) {
        _selectedTag.value = tag
    }

    /** 加载指定省份的"批次/科类/tag"映射。用于构建 tag 选项集合。 */
    fun loadRankBatchMappingsByProvince(province: String) {
        viewModelScope.launch {
            _mappingLoading.value = true
            try {
                val list = api.getRankBatchMapping(RankBatchMappingReq(province, null)).unwrap()
                _mappingAll.value = list
                Timber.i("映射表加载成功 province=%s size=%d", province, list.size)
            } catch (e: BizException) {
                // Clearing the list drops the tags of a previously loaded province instead of
                // leaving them in use.
                _mappingAll.value = emptyList()
                Timber.w("映射表业务失败 province=%s code=%d msg=%s trace=%s", province, e.code, e.message, e.traceId)
            } catch (e: Exception) {
                _mappingAll.value = emptyList()
                Timber.e(e, "映射表加载异常 province=%s", province)
            } finally {
                _mappingLoading.value = false
            }
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            _categoryLoading.value = true
            try {
                val list = api.getScoreCategories().unwrap()
                _categories.value = list
                Timber.i("科类加载成功 size=%d", list.size)
            } catch (e: BizException) {
                _categories.value = emptyList()
                Timber.w("科类加载业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                // Unlike the BizException branch, this keeps whatever categories were loaded
                // before.
                Timber.e(e, "加载科类异常")
            } finally {
                _categoryLoading.value = false
            }
        }
    }

    private fun loadBatches() {
        viewModelScope.launch {
            _batchLoading.value = true
            try {
                val list = api.getScoreBatches().unwrap()
                // Keeps batches with enabled == 1 and orders them by priority descending, then by
                // id ascending. For example, (id 7, p 2), (id 3, p 5), (id 9, p 5) become ids 3,
                // 9, 7. The first entry is the fallback batch used by
                // fetchPredictionAndRecommendation.
                val enabled = list.filter { it.enabled == 1 }
                val sorted = enabled.sortedWith(
                    compareByDescending<ScoreBatch> { it.priority }.thenBy { it.id }
                )
                _batches.value = sorted
                Timber.i("批次加载成功 total=%d enabled=%d", list.size, sorted.size)
            } catch (e: BizException) {
                _batches.value = emptyList()
                Timber.w("批次加载业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                // Keeps the previous batches, like the generic branch in loadCategories.
                Timber.e(e, "批次加载异常")
            } finally {
                _batchLoading.value = false
            }
        }
    }

    /** 根据省份和批次获取 tag 选项列表 */
    fun getTagOptions(province: String, scoreBatchId: Int): List<RankBatchMappingDTO> {
        // Works on the current snapshot and returns an empty list until a mapping load succeeds.
        // The results are ordered by tag.
        return _mappingAll.value
            .asSequence()
            .filter { it.province == province && it.scoreBatchId == scoreBatchId }
            .sortedBy { it.tag }
            .toList()
    }

    /** 判断某省+批次是否需要用户显式选 tag（有选项且无 default 时需要） */
    fun isTagRequired(province: String, scoreBatchId: Int): Boolean {
        // For example, options "a" and "b" make a tag required, options "default" and "a" do not,
        // and no options never require one.
        val tagOptions = getTagOptions(province, scoreBatchId)
        if (tagOptions.isEmpty()) return false
        if (tagOptions.any { it.tag == "default" }) return false
        return true
    }

    /** 获取默认的tag值（从映射表第一个组获取），如果有default选项则返回null */
    fun getDefaultTagForBatch(province: String, scoreBatchId: Int): String? {
        // Because getTagOptions sorts by tag, options "y" and "x" yield "x". An empty option list
        // also yields null.
        val tagOptions = getTagOptions(province, scoreBatchId)
        // 如果有default选项，返回null，让后端使用default
        if (tagOptions.any { it.tag == "default" }) return null
        // 否则返回第一个可用的tag
        return tagOptions.firstOrNull()?.tag
    }

    fun fetchPredictionAndRecommendation(
        province: String,
        category: ScoreCategory,
        score: Int,
        batchId: Int?,
        subjectType: SubjectType
    ) {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null

            try {
                // The 15,000 ms limit covers both requests, which run one after the other.
                // Exceeding it throws TimeoutCancellationException, which the second catch
                // handles.
                withTimeout(15_000) {
                    // When no batch id is passed, the highest-priority loaded batch is used. If
                    // none is loaded, the IllegalStateException reaches the generic catch, and its
                    // message becomes the error.
                    val effectiveBatchId: Int = batchId ?: batches.value.firstOrNull()?.id
                        ?: throw IllegalStateException("batchId 缺失：未传入且 batches 尚未加载/为空")
                    Timber.d("请求参数 province=%s categoryId=%d score=%d batchId=%d",
                        province, category.id, score, effectiveBatchId)

                    val required = isTagRequired(province, effectiveBatchId)

                    // tag策略：
                    // 1) 不需要tag：传null
                    // 2) 需要tag：优先用户选择，否则用默认
                    val effectiveTag: String? = if (!required) {
                        null
                    } else {
                        // A selected tag of "  " trims to empty and is dropped, so the default tag
                        // is used instead.
                        selectedTag.value?.trim()?.takeIf { it.isNotEmpty() }
                            ?: getDefaultTagForBatch(province, effectiveBatchId)
                    }

                    // Returning from withTimeout skips both requests and leaves the earlier
                    // results in place. The finally block still clears loading.
                    if (required && effectiveTag.isNullOrBlank()) {
                        _error.value = "该批次需要选择方向（tag）"
                        return@withTimeout
                    }

                    val effectiveSubjectType = when (subjectType) {
                        SubjectType.PHYSICS -> "physics"
                        SubjectType.HISTORY -> "history"
                        // Infers the subject direction from the category name. The physics word is
                        // checked first, so a name containing both words maps to "physics". A name
                        // containing neither sets the error and sends no request.
                        SubjectType.NONE -> {
                            // 未选择时根据科类名称推断选科方向
                            val name = category.categoryName
                            when {
                                name?.contains("物理") == true -> "physics"
                                name?.contains("历史") == true -> "history"
                                else -> {
                                    _error.value = "该考生类型必须选择选科方向（物理 / 历史）"
                                    return@withTimeout
                                }
                            }
                        }
                    }

                    Timber.d("rank/recommend 发送参数 batchId=%d tag=%s subjectType=%s", effectiveBatchId, effectiveTag ?: "-", effectiveSubjectType)

                    // Both results are published only after both calls succeed, so a failure in
                    // recommendGrouped leaves rankList unchanged as well.
                    val res = api.getRankList(RankListReq(province, category.id, score, effectiveBatchId, effectiveSubjectType, effectiveTag)).unwrap()
                    val rec = api.recommendGrouped(RecommendGroupedReq(province, category.id, score, effectiveBatchId, effectiveSubjectType, effectiveTag)).unwrap()

                    _rankList.value = res
                    _recommendGrouped.value = rec
                    Timber.i("rank/recommend 成功 rank=%d recommend=%d", res.size, rec.size)
                }
            } catch (e: BizException) {
                // 业务失败：落 State + 友好提示
                _rankList.value = emptyList()
                _recommendGrouped.value = emptyList()
                // A blank business message falls back to text that shows the error code.
                _error.value = e.message.ifBlank { "请求失败（${e.code}）" }
                Timber.w("rank/recommend 业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: TimeoutCancellationException) {
                // Only a business failure clears the result lists. A timeout, an IOException or
                // any other exception keeps the previous results on screen.
                _error.value = "请求超时，请稍后再试"
                Timber.w("rank/recommend 超时 province=%s", province)
            } catch (e: IOException) {
                _error.value = "网络错误，请检查连接"
                Timber.w(e, "rank/recommend 网络错误 province=%s", province)
            } catch (e: Exception) {
                // This also shows the messages of exceptions thrown locally, such as the
                // missing-batch IllegalStateException.
                _error.value = e.message ?: "发生未知错误"
                Timber.e(e, "rank/recommend 异常 province=%s", province)
            } finally {
                // Runs on every exit path, including the early returns from withTimeout.
                _loading.value = false
            }
        }
    }

    /**
     * Clears the message so the same error is not shown again. The result lists are left as they
     * are.
     */
    fun clearError() { _error.value = null }
}
