/*
 * Builds a Compose screen where the user picks a province, candidate type, category, batch and
 * first subject and enters a score, then asks the view model for school info and shows the
 * returned score lines in a collapsible list. Below the list, an entry section opens the award
 * query, and a last section shows the view model's major recommendations grouped by school. Inputs
 * and the last query result live in remembered local state, while categories, batches, award mode
 * and recommendations come from the view model's state flow. The entry section appears only after
 * a query has returned at least one positive integer line. The entry button then passes either
 * those lines or a detail built from the derived batch lines to openAwardQuery. A repository in
 * the same file fetches specialty score lines for one school, merges rows that share a specialty
 * name and keeps non-empty results in memory.
 */
package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.network.fsx.ScoreBatch
import com.welrivo.xxp.network.fsx.ScoreCategory

/**
 * lqyc 模块的数据层，按学校、年份、省份和考生类型缓存专业分数线。
 *
 * @param fsxApi 分数线接口
 */
class MajorScoreRepository(
    private val fsxApi: FsxApiService
) {
    /**
     * Keyed by cacheKey. Entries are never evicted, only dropped all at once by clearCache.
     */
    private val cache = mutableMapOf<String, List<SpecialtyScoreLine>>()

    /** 缓存键：name|year|province|candType */
    private fun cacheKey(name: String, year: Int, province: String, candType: String) =
        "$name|$year|$province|$candType"

    /**
     * 获取全部专业最低分数线。
     * 只采集学校名称精确匹配的结果，并合并同名专业。
     */
    suspend fun getAllMajorMinScores(
        schoolName: String,
        province: String,
        year: Int,
        candType: String
    ): List<SpecialtyScoreLine> {
        // The key uses the untrimmed school name while the filter below compares trimmed names, so
        // names that differ only in surrounding spaces get separate cache entries for the same
        // data.
        val key = cacheKey(schoolName, year, province, candType)
        // On a hit the stored list is returned and fsxApi is not called, so the result for a key
        // stays the same until clearCache runs.
        cache[key]?.let { return it }

        // If this call throws, nothing is cached and the exception reaches the caller.
        val response = fsxApi.getMajorSpecialtyScores(
            MajorSpecialtyScoreRequest(
                school_name = schoolName,
                province_name = province,
                year = year,
                cand_type = candType
            )
        )

        // Rows are added in the order the response lists them, and later rows with the same name
        // are merged into the earlier ones.
        val lines = mutableListOf<SpecialtyScoreLine>()

        // 精确匹配学校名称后再采集
        response.statistics
            .filter { it.school_name.trim() == schoolName.trim() }
            .forEach { stat ->
                stat.specialities_scores.forEach { score ->
                    val idx = lines.indexOfFirst { it.specialty_name == score.specialty_name }
                    // Entries are merged by specialty_name across every matching stat. A non-null
                    // field from a later entry overwrites the earlier one, and a null leaves the
                    // earlier value in place. For example, if the first entry has
                    // valid_batch_score 600 and lc_batch_score null, and a later one has null and
                    // 580, the result holds 600 and 580. Fields not listed in the copy keep the
                    // first entry's values.
                    if (idx >= 0) {
                        // indexOfFirst compares names exactly, so names that differ only in case
                        // or surrounding spaces stay as separate entries.
                        val old = lines[idx]
                        lines[idx] = old.copy(
                            valid_batch_plan  = score.valid_batch_plan  ?: old.valid_batch_plan,
                            valid_batch_score = score.valid_batch_score ?: old.valid_batch_score,
                            valid_batch_rank  = score.valid_batch_rank  ?: old.valid_batch_rank,
                            lc_batch_class    = score.lc_batch_class    ?: old.lc_batch_class,
                            lc_batch_plan     = score.lc_batch_plan     ?: old.lc_batch_plan,
                            lc_batch_score    = score.lc_batch_score    ?: old.lc_batch_score,
                            lc_batch_rank     = score.lc_batch_rank     ?: old.lc_batch_rank
                        )
                    } else {
                        // The first appearance of a specialty fixes its position, so the output
                        // keeps first-seen order.
                        lines.add(score)
                    }
                }
            }

        // Only non-empty results are cached, so an empty reply is fetched again on the next call
        // with the same key.
        if (lines.isNotEmpty()) {
            // toList gives a separate list, so the cached value is not the builder list that was
            // being mutated above.
            cache[key] = lines.toList()
        }
        // On a miss the cached list and the returned list are two separate copies of the same
        // rows.
        return lines.toList()
    }

    /** 清除缓存 */
    fun clearCache() {
        // Every key is dropped at once, so the next call for any school, year, province and type
        // fetches again.
        cache.clear()
    }
}

// 候选人类型标签
private enum class CandidateType(val label: String, val value: String) {
    /**
     * The label is what the dropdown shows and returns, and it is mapped back with first{}, so
     * labels must stay distinct; with duplicates the earlier constant always wins.
     */
    NORMAL("普通高考", "普通"),
    /**
     * For ADULT and VOCATIONAL the label and value are the same text, while NORMAL has a value
     * that differs from its label.
     */
    ADULT("成人高考", "成人高考"),
    VOCATIONAL("单招单考", "单招单考"),
}

// 首选科目标签
private enum class SubjectType(val label: String, val value: String) {
    /**
     * value is what gets sent as subjectFirst; label is only shown in the dropdown.
     */
    PHYSICS("物理", "physics"),
    /**
     * PHYSICS is the screen's starting choice, so "physics" is sent as subjectFirst until the user
     * picks HISTORY.
     */
    HISTORY("历史", "history"),
}

// 从 ScoreLine 自动推导平行志愿批次线
private fun deriveBatchLinesFromScoreLines(minScores: List<ScoreLine>): List<TargetSelectViewModel.BatchLineState> =
    minScores.mapNotNull { sl ->
        val score = sl.lineScore.toDoubleOrNull() ?: return@mapNotNull null
        // Lines whose lineScore isn't numeric are dropped; "523" becomes 523.0.
        TargetSelectViewModel.BatchLineState(
            batchName = sl.batchTypeName,
            score = score,
        )
    }

// ==================== 页面主体 ====================
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdmissionPredictionScreen(
    vm: TargetSelectViewModel,
) {
    // The first province is the initial selection, so this list must not be empty. Since the
    // selection is remembered, later changes to the list don't reset it.
    val provinces = vm.provinces()
    // Each recomposition reads one snapshot of the state. Every ui field used below, such as
    // categoryLoading, filteredBatches, isAwardMode and majorRecommendations, comes from that same
    // snapshot.
    val ui by vm.state.collectAsState()

    // 输入状态
    var selectedProvince by remember { mutableStateOf(provinces[0]) }
    // candidateType is passed only to the form; the query below doesn't read it.
    var candidateType by remember { mutableStateOf(CandidateType.NORMAL) }
    // Category and batch both start as null, and the province change handler sets both back to
    // null. A choice made under one province is therefore never carried over to another.
    var selectedCategory by remember { mutableStateOf<ScoreCategory?>(null) }
    var selectedBatch by remember { mutableStateOf<ScoreBatch?>(null) }
    // Kept as raw text. The query sends scoreInput.toIntOrNull(), so blank or non-numeric text
    // such as "60a" is sent as score = null.
    var scoreInput by remember { mutableStateOf("") }
    var subjectType by remember { mutableStateOf(SubjectType.PHYSICS) }
    // No rank is ever entered on this screen, and the query below sends rank = null.
    val rankInput = ""  // 暂无位次输入

    // 分数线数据
    var scoreLines by remember { mutableStateOf<List<ScoreLine>?>(null) }
    // True only from a click that has both ids until onReady or onError runs; the result area
    // checks it before scoreLines.
    var scoreLinesLoading by remember { mutableStateOf(false) }
    // Only onReady replaces it, so an error leaves the lines from the last successful query
    // unchanged.
    var batchLines by remember { mutableStateOf<List<TargetSelectViewModel.BatchLineState>>(emptyList()) }

    val lines = scoreLines ?: emptyList()

    // 是否就绪（用于警告提示和调用 ViewModel 方法）
    val allReady = AwardQueryReadyGate.isAllReady(
        hasProvince = selectedProvince != null,
        hasCategory = selectedCategory != null,
        hasBatch = selectedBatch != null,
    )

    // API 字段值（用名称，不用 code）
    val categoryName = selectedCategory?.categoryName ?: ""
    // An empty string is sent when no batch is selected; the query only runs once both category
    // and batch ids are present.
    val batchName = selectedBatch?.batchName ?: ""

    // 按钮是否可点
    val isButtonEnabled = AwardQueryReadyGate.canQueryLines(
        scoreInput = scoreInput,
        rankInput = rankInput,
        hasProvince = selectedProvince != null,
        hasCategory = selectedCategory != null,
        hasBatch = selectedBatch != null,
    )

    // ---- 分数线查询回调 ----
    val onPredictClick: () -> Unit = {
        val categoryId = selectedCategory?.categoryId
        val batchId = selectedBatch?.batchId

        if (categoryId != null && batchId != null) {
            // Clearing the old lines while loading is set makes the result area show the spinner
            // instead of stale lines, and hides the entry section below until the reply arrives.
            scoreLinesLoading = true
            scoreLines = null

            // 查询学校信息（含最低分数线 minScores）
            vm.fetchProvinceMajorRankSchoolInfo(
                provinceName = selectedProvince,
                rank = null,
                score = scoreInput.toIntOrNull(),
                needSubjectRequirement = null,
                scoreDiff = null,
                subjectFirst = subjectType.value,
                mustHave = null,
                mustHaveStrict = false,
                categoryName = categoryName,
                batchName = batchName,
                onReady = { detail: TargetSelectViewModel.SchoolInfoDetail ->
                    scoreLines = detail.minScores ?: emptyList()
                    scoreLinesLoading = false

                    // 自动推导批次线（平行志愿区块用）
                    batchLines = deriveBatchLinesFromScoreLines(detail.minScores ?: emptyList())
                },
                onError = { error: String ->
                    scoreLines = emptyList()
                    scoreLinesLoading = false
                }
            )
        } else {
            // Without both ids the result becomes an empty list, which shows "暂无数据" rather than
            // nothing.
            scoreLines = emptyList()
        }
    }

    // ---- 分数线折叠面板状态 ----
    var linesExpanded by remember { mutableStateOf(false) }   // 默认折叠

    // The outer Column only paints the white background. The inner one scrolls, so the form,
    // results and recommendations all scroll as one.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {

            // ======================== 表单区 ========================
            AdmissionPredictionForm(
                provinces = provinces,
                selectedProvince = selectedProvince,
                onProvinceChange = {
                    selectedProvince = it
                    vm.clearProvinceSyncFlag()
                    selectedCategory = null
                    selectedBatch = null
                },
                candidateType = candidateType,
                onCandidateTypeChange = { candidateType = it },
                categoryLoading = ui.categoryLoading,
                filteredCategories = ui.filteredCategories,
                selectedCategory = selectedCategory,
                onCategoryChange = { selectedCategory = it },
                batchLoading = ui.batchLoading,
                mappingLoading = ui.mappingLoading,
                filteredBatches = ui.filteredBatches,
                selectedBatch = selectedBatch,
                onBatchChange = { selectedBatch = it },
                subjectType = subjectType,
                onSubjectTypeChange = { subjectType = it },
                scoreInput = scoreInput,
                onScoreInputChange = { scoreInput = it },
                tagToSend = "",
                isButtonEnabled = isButtonEnabled,
                onPredictClick = onPredictClick,
            )

            // ======================== 查询结果区 ========================
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "查询结果",
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Loading is checked first. When scoreLines is null and nothing is loading, no branch
            // matches and the area stays blank.
            when {
                scoreLinesLoading -> {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        LoadingIndicator()
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("加载中...")
                    }
                }

                scoreLines != null -> {
                    val md = scoreLines
                    // A delegated state property can't be smart-cast, so it is copied into a
                    // local. isNullOrEmpty covers both cases.
                    if (md.isNullOrEmpty()) {
                        // Shown after an error, after a reply whose minScores is null or empty,
                        // and after a click without both ids, since all three set an empty list.
                        Text(
                            text = "暂无数据",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color.Gray
                        )
                    } else {
                        // 折叠标题行
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { linesExpanded = !linesExpanded }
                                .padding(bottom = if (linesExpanded) 8.dp else 0.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The count covers every returned line, including ones whose lineScore
                            // isn't numeric.
                            Text(
                                text = "📊 分数线（${md.size}条）",
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // linesExpanded is remembered and a new query doesn't reset it, so an
                            // open panel stays open when new lines arrive.
                            Text(
                                text = if (linesExpanded) "▲ 收起" else "▼ 展开",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }

                        // 分数线内容区（可折叠）
                        AnimatedVisibility(
                            visible = linesExpanded,
                            enter = expandVertically() + fadeIn(),
                            exit = shrinkVertically() + fadeOut(),
                        ) {
                            // All lines sharing the lowest score are highlighted, e.g. "510",
                            // "530", "510" highlights both 510 lines. A score that doesn't parse
                            // as Int counts as 0 when taking the minimum.
                            val minScore = md.minOfOrNull { it.lineScore.toIntOrNull() ?: 0 } ?: 0
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp)
                            ) {
                                // isHighlight compares the parsed score, so a non-numeric line is
                                // never highlighted. With lines "510" and "N/A", minScore becomes
                                // 0 and neither card is highlighted.
                                md.forEach { m ->
                                    ScoreLineCard(
                                        scoreLine = m,
                                        isHighlight = m.lineScore.toIntOrNull() == minScore
                                    )
                                }
                            }
                        }
                    }
                }

                // 还没查询过（scoreLines == null）：不显示任何提示，等用户先查分数线
            }

            // ======================== 分数线入口 ========================
            if ((scoreLines ?: emptyList()).any { it.lineScore.toIntOrNull()?.let { s -> s > 0 } == true }) {
                // This section appears only when at least one line parses to a positive Int; a
                // decimal string such as "512.5" doesn't count.
                Spacer(modifier = Modifier.height(16.dp))
                // The same isAwardMode flag chooses this wording, the button color, the button
                // label and the branch taken on click.
                if (ui.isAwardMode) {
                    Text(
                        text = "🏆 分数线高于录取率 · 含寒假政策",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF1976D2)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "当前为分数线模式，需确认意向学校（至少32所）后可开启志愿填报。",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF1976D2)
                    )
                } else {
                    Text(
                        text = "📊 录取率趋势 · 含寒假政策",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF2E7D32)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "分数线已超过预期录取分数，可进入录取率界面建立 403 所志愿。",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF2E7D32)
                    )
                }
                Spacer(modifier = Modifier.height(6.dp))
                // The entry mode is set from the current flag before branching. With no query
                // result (scoreLines null) the click does nothing further.
                Button(
                    onClick = {
                        // 先设置入口状态
                        vm.setAwardMode(ui.isAwardMode)
                        val md = scoreLines ?: return@Button
                        when {
                            // 场景1：分数线模式
                            ui.isAwardMode -> {
                                // In award mode the query's own lines go straight to
                                // openAwardQuery, and the selected school and batchLines are not
                                // used.
                                vm.openAwardQuery(md)
                            }
                            // 场景2：非分数线模式且已选学校
                            !ui.isAwardMode && !ui.selectedSchool.isNullOrBlank() -> {
                                // Uses batchLines derived from the last successful query. With
                                // award mode off and no school selected, the click falls through
                                // and does nothing.
                                val detail = vm.buildSchoolInfoDetail(
                                    schoolName = ui.selectedSchool.toString(),
                                    provinceName = selectedProvince,
                                    batchLines = batchLines,
                                    categoryName = categoryName,
                                    batchName = batchName
                                )
                                // This branch passes detail.minScores, which buildSchoolInfoDetail
                                // produced, rather than scoreLines. isAwardMode is always false on
                                // this path.
                                vm.openAwardQuery(detail.minScores, isAwardMode = ui.isAwardMode)
                            }
                            else -> {}
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (ui.isAwardMode) Color(0xFF1976D2) else Color(0xFF2E7D32)
                    )
                ) {
                    Text(
                        text = if (ui.isAwardMode) "进入学校列表（分数线 · 含寒假）" else "进入录取率界面",
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // ======================== 推荐结果（平行志愿）====================
            val majors = ui.majorRecommendations
            // The hint is shown whenever it has non-blank text, whether or not any recommendation
            // is selected.
            val hint = ui.recommendationHint
            val fastSchools = ui.awardSchoolInfo
            val loading = ui.awardLoading

            // hint（含加载中文本）
            if (hint.isNotBlank()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = hint,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray
                )
            }

            // 平行志愿：按学校分组
            if (majors.any { it.isSelected }) {
                // The section appears only when at least one recommendation is selected; the
                // labels below mark each listed major as selected or recommended.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "🎯 平行志愿（按学校）",
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Regrouping is keyed on both lists, so school info arriving after the
                // recommendations relabels the groups.
                val parallelGroups = remember(ui.majorRecommendations, ui.awardSchoolInfo) {
                    ParallelVolunteerGrouper.group(
                        majors = ui.majorRecommendations,
                        schools = ui.awardSchoolInfo,
                    )
                }

                // Each group prints a header with its label and major count, then one line per
                // major, then a gap before the next group.
                parallelGroups.forEach { group ->
                    Text(
                        text = "${group.schoolLabel}（${group.majors.size}个专业）",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))

                    group.majors.forEach { major ->
                        val label = if (major.isSelected) "✅ 已选" else "⭐ 推荐"
                        // For example, a selected major with enrollmentRank 1520 and money 12
                        // reads "✅ 已选 <majorName>（位次 1520，分差参考 12）".
                        Text(
                            text = buildString {
                                append(label)
                                append(" ")
                                append(major.majorName)
                                append("（位次 ")
                                // A rank of 0 or below is shown as "—".
                                append(major.enrollmentRank.takeIf { it > 0 }?.toString() ?: "—")
                                append("，分差参考 ${major.money}）")
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFF333333)
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true)
@Composable
private fun AdmissionPredictionScreenPreview() {
    MaterialTheme {
        // The preview subclasses TargetSelectViewModel as an anonymous object built on a directly
        // constructed Application and RetrofitClient.schoolInfoApiService. Rendering it therefore
        // builds a real CommonSchoolInfoRepository.
        AdmissionPredictionScreen(
            vm = object : TargetSelectViewModel(
                application = android.app.Application(),
                repo = com.welrivo.xxp.network.schoolInfo.CommonSchoolInfoRepository(
                    com.welrivo.xxp.network.nat3.RetrofitClient.schoolInfoApiService
                )
            ) {},
        )
    }
}
