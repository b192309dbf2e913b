/*
 * Loads one school's rating data from ApiService and publishes it as four StateFlows for a screen
 * to collect. load runs three requests one after another in viewModelScope: the summary, the
 * rating list and whether the given user has rated. Business errors keep the server's message when
 * it has text. Any other exception is logged and replaced by a generic message.
 */
package com.welrivo.xxp.viewmodel.yxk.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.RatingSummary
import com.welrivo.xxp.network.yxk.SchoolRatingDTO
import com.welrivo.xxp.network.yxk.req.CheckSchoolRatedReq
import com.welrivo.xxp.network.yxk.req.GetSchoolRatingListReq
import com.welrivo.xxp.network.yxk.req.GetSchoolRatingSummaryReq
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/** 学校点评列表：汇总平均分、点评列表，以及当前用户是否已点评。 */
@HiltViewModel
class RatingListViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {
    private val _summary = MutableStateFlow<RatingSummary?>(null)
    val summary: StateFlow<RatingSummary?> = _summary
    private val _ratings = MutableStateFlow<List<SchoolRatingDTO>>(emptyList())
    val ratings: StateFlow<List<SchoolRatingDTO>> = _ratings
    private val _hasRated = MutableStateFlow(false)
    val hasRated: StateFlow<Boolean> = _hasRated
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun load(schoolId: Int, userId: Int) {
        viewModelScope.launch {
            try {
                // Clearing the error first hides an earlier message while the new load runs.
                _error.value = null
                // The three calls share one try, so a failure in the summary call skips the list
                // and the rated check; flows already set by an earlier load keep their values.
                _summary.value = api.getSchoolRatingSummary(GetSchoolRatingSummaryReq(schoolId)).unwrap()
                _ratings.value = api.getSchoolRatingList(GetSchoolRatingListReq(schoolId, 1, 20)).unwrap()
                _hasRated.value = api.checkSchoolRated(CheckSchoolRatedReq(schoolId, userId)).unwrap()
            } catch (e: BizException) {
                Timber.w("加载点评失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // A blank server message falls back to a fixed text, so error never ends up as an
                // empty string.
                _error.value = e.message.ifBlank { "加载点评失败" }
            } catch (e: Exception) {
                Timber.e(e, "加载点评异常")
                _error.value = "加载点评失败，请稍后重试"
            }
        }
    }
}
