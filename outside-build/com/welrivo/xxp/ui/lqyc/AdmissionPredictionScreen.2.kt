package com.welrivo.xxp.ui.lqyc

import androidx.compose.runtime.MutableState
import com.welrivo.xxp.network.fsx.ScoreBatch
import com.welrivo.xxp.network.fsx.ScoreCategory
import com.welrivo.xxp.viewmodel.lqyc.PredictionViewModel

private fun readRequestText(state: MutableState<String>) = state.value

private fun readExtraText(state: MutableState<String>) = state.value

private fun readSelectedCategory(state: MutableState<ScoreCategory?>) = state.value

private fun readSelectedBatch(state: MutableState<ScoreBatch?>) = state.value

private fun readSelectedSubject(state: MutableState<SubjectType>) = state.value

private fun readSearchTriggered(state: MutableState<Boolean>) = state.value

private fun setSearchTriggered(state: MutableState<Boolean>, triggered: Boolean) {
    state.value = triggered
}

private fun readCandidateType(state: MutableState<CandidateType>) = state.value

private fun isCategoryAllowed(allowedCategories: List<String>, category: String): Boolean {
    val trimmedCategory = category.trim()
    // An empty allow-list rejects every category.
    if (allowedCategories.isEmpty()) return false
    // Substring match: an allowed entry passes any trimmed category that contains it.
    return allowedCategories.any { allowed -> trimmedCategory.contains(allowed) }
}

// Maps a candidate type and category label to the tag used in requests; null when no tag applies.
private fun categoryToTag(candidateType: CandidateType, category: String): String? {
    val trimmedCategory = category.trim()
    return when (candidateType) {
        CandidateType.NORMAL -> null
        CandidateType.SINGLE_DUIKOU -> when {
            trimmedCategory.contains("单招") -> "single"
            trimmedCategory.contains("对口") -> "duikou"
            else -> null
        }
        CandidateType.SPECIAL -> "special"
        CandidateType.SPORT -> "sport"
        CandidateType.ART -> when {
            trimmedCategory.contains("美术") || trimmedCategory.contains("设计") -> "meishu_design"
            trimmedCategory.contains("书法") -> "shufa"
            // Order matters: any label with 音乐 plus 教育 maps to music_edu before the 表演 check, and
            // 音乐 with 表演 maps to music_perf before the general acting rule.
            trimmedCategory.contains("音乐") && trimmedCategory.contains("教育") -> "music_edu"
            trimmedCategory.contains("音乐") && trimmedCategory.contains("表演") -> "music_perf"
            trimmedCategory.contains("舞蹈") -> "dance"
            trimmedCategory.contains("播音") || trimmedCategory.contains("主持") -> "broadcast"
            trimmedCategory.contains("导演") -> "director"
            // Labels with both 表演 and 服装 skip acting and fall through to fashion.
            trimmedCategory.contains("表演") && !trimmedCategory.contains("服装") -> "acting"
            trimmedCategory.contains("服装") -> "fashion"
            else -> null
        }
    }
}

private fun readFirstFloat(state: MutableState<Float?>) = state.value

private fun readSecondFloat(state: MutableState<Float?>) = state.value

private fun submitPrediction(
    model: PredictionViewModel,
    enteredNumber: Int?,
    searchTriggeredState: MutableState<Boolean>,
    requestTextState: MutableState<String>,
    categoryState: MutableState<ScoreCategory?>,
    batchState: MutableState<ScoreBatch?>,
    subjectState: MutableState<SubjectType>
) {
    setSearchTriggered(searchTriggeredState, true)
    model.clearError()

    // Category and number are forced non-null, so calling this with either unset throws
    // NullPointerException after the flag is already set and the error cleared; a missing batch
    // just sends null.
    model.fetchPredictionAndRecommendation(
        readRequestText(requestTextState),
        readSelectedCategory(categoryState)!!,
        enteredNumber!!,
        readSelectedBatch(batchState)?.id,
        readSelectedSubject(subjectState)
    )
}
