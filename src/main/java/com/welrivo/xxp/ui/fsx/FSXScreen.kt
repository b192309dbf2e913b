/*
 * Shows a score-line lookup screen. The user picks a province, then a school from the view model's
 * filtered list, then asks the view model to fetch that school's score lines. The results are
 * shown as nested collapsible sections: year, then category-batch, then major group, then a table
 * of majors. The view model's flows supply the lists and loading flags. Local state holds the
 * chosen school, and two maps hold which sections are expanded. Initial data is requested once
 * through a launched effect, so the first frame renders with empty lists and placeholder labels.
 */
package com.welrivo.xxp.ui.fsx

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.network.yxk.ScoreCategoryBatchVO
import com.welrivo.xxp.ui.base.DropdownSelector
import com.welrivo.xxp.utils.getCategoryIconConfig
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.fsx.FSXViewModel

/**
 * Renders the selectors, the query button and the result area in one scrolling column. It reads
 * every list and flag from the view model and keeps only the school choice and expansion state
 * locally.
 */
@Composable
fun FSXScreen(
    viewModel: FSXViewModel = hiltViewModel()
) {
    // Each collectAsState recomposes the screen whenever the matching flow emits, so these values
    // always reflect the view model's latest state.
    val provinces by viewModel.provinces.collectAsState()
    val selectedProvince by viewModel.selectedProvince.collectAsState()
    val filteredSchools by viewModel.filteredSchools.collectAsState()
    val scoreLines by viewModel.scoreLines.collectAsState()
    val isLoadingSchools by viewModel.isLoadingSchools.collectAsState()
    // isLoadingScores gates the result area below. isLoadingSchools is collected but not read
    // anywhere in the code shown.
    val isLoadingScores by viewModel.isLoadingScores.collectAsState()

    // The placeholder text doubles as the displayed selection. Choosing a province resets it to
    // this placeholder and clears the code, so a school from the previous province cannot stay
    // selected.
    var selectedSchool by remember { mutableStateOf("请选择学校") }
    // A null code means no usable school is chosen. It drives both the button's enabled flag and
    // the null-guard in its click handler.
    var selectedSchoolCode by remember { mutableStateOf<String?>(null) }

    // The scroll state is remembered so the scroll position survives recompositions, for example
    // when the score lines arrive.
    val scrollState = rememberScrollState()

    val context = LocalContext.current
    // The status bar and navigation bar heights become the column's top and bottom padding,
    // keeping content clear of the system bars.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    // The school selector lists at most the first 50 filtered schools, labelled "name (code)". A
    // pick is matched back by rebuilding that label for each school. When nothing matches, as with
    // the no-data placeholder entry, the name becomes "未知学校" and the code null, so the query
    // button stays disabled.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(
                start = 16.dp,
                top = statusBarHeight,
                end = 16.dp,
                bottom = navigationBarHeight
            ),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // 省份 & 学校选择器
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 省份
            DropdownSelector(
                label = "省份",
                options = if (provinces.isEmpty()) listOf("暂无省份数据") else provinces,
                selectedOption = if (selectedProvince.isEmpty()) "请选择省份" else selectedProvince,
                onOptionSelected = {
                    viewModel.updateSelectedProvince(it)
                    selectedSchool = "请选择学校"
                    selectedSchoolCode = null
                },
                modifier = Modifier.weight(1f),
                maxHeight = 300.dp
            )

            // 学校
            DropdownSelector(
                label = "学校",
                options = if (filteredSchools.isEmpty()) listOf("暂无学校数据") else filteredSchools.take(50)
                    .map { "${it.schoolName} (${it.schoolCode})" },
                selectedOption = selectedSchool,
                onOptionSelected = { selected ->
                    val school = filteredSchools.firstOrNull { "${it.schoolName} (${it.schoolCode})" == selected }
                    selectedSchool = school?.schoolName ?: "未知学校"
                    selectedSchoolCode = school?.schoolCode
                },
                modifier = Modifier.weight(2f),
                maxHeight = 350.dp
            )
        }

        // 提交按钮
        Button(
            onClick = {
                selectedSchoolCode?.let { schoolCode ->
                    println("👉 用户选择学校: $selectedSchool ($schoolCode)")
                    // Runs only when a school code is set, which the enabled flag also guarantees.
                    // Each press starts a fresh fetch for that code.
                    viewModel.fetchAllScoreLines(schoolCode)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = selectedSchoolCode != null
        ) {
            Text("查询分数线")
        }

        // 分数线展示
        when {
            // Branch order matters: the spinner wins over the empty message, so an in-flight query
            // never briefly shows "no data".
            isLoadingScores -> {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.padding(20.dp))
                }
            }

            // This message also appears before any query has been made, because scoreLines starts
            // empty.
            scoreLines.isEmpty() -> {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("暂无分数线数据", color = MaterialTheme.colorScheme.outline)
                }
            }

            else -> {
                // Both maps are remembered inside this branch, so they are dropped whenever the
                // spinner or empty branch replaces it. Expansion state therefore resets on every
                // new query. This map is shared with ScoreCategoryBatchItem, which stores category
                // rows under a string hash and group rows under groupId, both as Int keys.
                val expandedCategories = remember { mutableStateMapOf<Int, Boolean>() }
                // Keyed by the year number itself, so each year's open or closed state is
                // independent.
                val expandedYears = remember { mutableStateMapOf<Int, Boolean>() }

                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "院校分数线",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        )
                        Spacer(Modifier.height(12.dp))

                        // Shows newest years first. getOrPut with true makes every year start
                        // expanded on first display.
                        scoreLines.sortedByDescending { it.year }.forEach { year ->
                            val isExpanded = expandedYears.getOrPut(year.year) { true }

                            Column(modifier = Modifier.fillMaxWidth()) {
                                // The click handler writes the negation of the value captured in
                                // this composition. The state map write then triggers the
                                // recomposition that flips the arrow and the visibility.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { expandedYears[year.year] = !isExpanded }
                                        .padding(vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        "📅 ${year.year} 年分数线",
                                        modifier = Modifier.weight(1f),
                                        fontWeight = FontWeight.Bold
                                    )
                                    Icon(
                                        imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                        contentDescription = null
                                    )
                                }

                                // AnimatedVisibility animates the year's contents in and out
                                // rather than simply adding or removing them.
                                AnimatedVisibility(visible = isExpanded) {
                                    Column {
                                        // These fixed "category-batch" strings are compared
                                        // against keys built the same way from each item. Any item
                                        // whose key is not listed counts as "other".
                                        val priorityOrder = listOf(
                                            "物理类-本科普通批",
                                            "历史类-本科普通批",
                                            "物理类-高职高专普通批",
                                            "历史类-高职高专普通批"
                                        )

                                        // Priority items follow the list's order, not the
                                        // server's. For example, a year holding 历史类-本科普通批 and
                                        // 物理类-本科普通批 shows physics first (index 0), then history
                                        // (index 1).
                                        val priorityItems = year.items
                                            .filter { "${it.categoryName}-${it.batchName}" in priorityOrder }
                                            .sortedBy { priorityOrder.indexOf("${it.categoryName}-${it.batchName}") }
                                        // Non-priority items keep the order they have in
                                        // year.items.
                                        val otherItems = year.items.filter { item ->
                                            val key = "${item.categoryName}-${item.batchName}"
                                            key !in priorityOrder
                                        }

                                        priorityItems.forEach { item ->
                                            ScoreCategoryBatchItem(item, expandedCategories)
                                        }
                                        // The divider appears only when both sections have
                                        // entries, so it never sits at the top or bottom of a year
                                        // on its own.
                                        if (otherItems.isNotEmpty() && priorityItems.isNotEmpty()) {
                                            Divider(modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f))
                                        }
                                        otherItems.forEach { item ->
                                            ScoreCategoryBatchItem(item, expandedCategories)
                                        }
                                    }
                                }

                                // This spacing separates consecutive year blocks whether or not
                                // they are expanded.
                                Spacer(Modifier.height(8.dp))
                            }
                        }

                    }
                }
            }
        }
    }

    // The Unit key runs this once when the screen enters composition and not again on
    // recomposition. Leaving and re-entering the screen runs it again.
    LaunchedEffect(Unit) {
        viewModel.loadInitialData()
    }
}

/**
 * Draws one category-batch entry: a clickable title, a one-line score summary that is always
 * visible, and its major groups behind an expand toggle. Expansion flags live in the caller's
 * shared map.
 */
@Composable
private fun ScoreCategoryBatchItem(
    item: ScoreCategoryBatchVO,
    expandedMap: MutableMap<Int, Boolean>
) {
    // The key is the hash of the same "category-batch" string used for priority ordering. Entries
    // with equal category and batch in different years therefore share one expansion flag.
    val key = "${item.categoryName}-${item.batchName}".hashCode()
    // getOrPut with false makes each category start collapsed and records that default in the map.
    val expanded = expandedMap.getOrPut(key) { false }

    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 4.dp)) {

        // 标题
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expandedMap[key] = !expanded },
            verticalAlignment = Alignment.CenterVertically
        ) {

            // When getCategoryIconConfig returns null, no icon is drawn and the title text starts
            // at the row's edge.
            val categoryConfig = getCategoryIconConfig(item.categoryName)

            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                categoryConfig?.let {
                    Icon(
                        imageVector = it.icon,
                        contentDescription = item.categoryName,
                        tint = it.tint,
                        modifier = Modifier
                            .size(18.dp)
                            .padding(end = 4.dp)
                    )
                }

                Text(
                    text = "${item.categoryName} - ${item.batchName}",
                    fontWeight = FontWeight.SemiBold
                )
            }

            Icon(
                imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null
            )
        }

        // 摘要信息（最低分、平均分、最高分）

        val lowest = item.groups.mapNotNull { it.minScore }.minOrNull()?.toString() ?: "-"
        // The lowest value above is the smallest non-null group minScore, or "-" when every
        // group's minScore is null or there are no groups.
        val averageList = item.groups.mapNotNull { it.averageScore }
        // The average is the plain mean of the group averages, not weighted by group size, and
        // truncated toward zero. For example, group averages 500 and 503 give 501.5, shown as
        // "501".
        val average = if (averageList.isEmpty()) "-" else {
            averageList.average().toInt().toString()
        }
        // Null maxScores are skipped. With no real maxScore at all, the text is "-".
        val highest = item.groups.mapNotNull { it.maxScore }.maxOrNull()?.toString() ?: "-"

        // The summary sits outside the AnimatedVisibility, so the minimum, average and maximum
        // stay visible while the entry is collapsed.
        Text(
            text = "最低：$lowest，平均：$average，最高：$highest",
            color = MaterialTheme.colorScheme.outline,
            fontSize = 13.sp,
            modifier = Modifier.padding(start = 12.dp, top = 4.dp)
        )

        // 展开内容：专业组
        AnimatedVisibility(visible = expanded) {
            // Groups are listed by descending groupId, so the highest id comes first.
            Column(modifier = Modifier
                .padding(start = 12.dp)) {
                // 倒序排列专业组
                item.groups.sortedByDescending { it.groupId }.forEach { group ->
                    val groupKey = group.groupId
                    // Group flags go into the same map as category flags but are keyed by the raw
                    // groupId. Groups also start collapsed.
                    val groupExpanded = expandedMap.getOrPut(groupKey) { false }

                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The whole row, including the score text on the right, is the tap target
                        // for toggling this group.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { expandedMap[groupKey] = !groupExpanded }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "➡️ 专业组：${group.groupCode}",
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.Medium
                            )
                            // The group's own values are interpolated directly into the text here.
                            Text(
                                "低:${group.minScore} 均:${group.averageScore} 高:${group.maxScore}",
                                fontSize = 13.sp
                            )
                        }

                        // Nested inside the category's AnimatedVisibility, so a group's table
                        // shows only when both its category and the group itself are expanded.
                        AnimatedVisibility(visible = groupExpanded) {
                            Column(modifier = Modifier
                                .padding(start = 12.dp, top = 4.dp, bottom = 4.dp)
                                .fillMaxWidth()) {

                                // 表头
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 4.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The column weights 2:1:1:1 match those of the major rows
                                    // below, which keeps header and cell columns aligned.
                                    Text("专业", modifier = Modifier.weight(2f), fontWeight = FontWeight.SemiBold)
                                    Text("最低分", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                    Text("平均分", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                    Text("最高分", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                }

                                // When group.majors is null, the safe call skips the loop, leaving
                                // just this header and divider.
                                Divider()

                                // 专业表格
                                group.majors?.forEach { major ->
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 2.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        Text(
                                            major.majorName,
                                            modifier = Modifier.weight(2f),
                                            fontSize = 13.sp
                                        )
                                        // Each null score in a major row shows as "-", the same
                                        // fallback the category summary uses.
                                        Text(
                                            major.minScore?.toString() ?: "-",
                                            modifier = Modifier.weight(1f),
                                            fontSize = 13.sp
                                        )
                                        Text(
                                            major.averageScore?.toString() ?: "-",
                                            modifier = Modifier.weight(1f),
                                            fontSize = 13.sp
                                        )
                                        Text(
                                            major.maxScore?.toString() ?: "-",
                                            modifier = Modifier.weight(1f),
                                            fontSize = 13.sp
                                        )
                                    }
                                    // A divider follows every major row, including the last, so
                                    // the table ends with a line.
                                    Divider()
                                }
                            }
                        }

                        // This divider is outside the group's AnimatedVisibility, so it separates
                        // groups whether they are expanded or collapsed.
                        Divider(modifier = Modifier.padding(vertical = 4.dp))
                    }
                }
            }
        }
    }
}
