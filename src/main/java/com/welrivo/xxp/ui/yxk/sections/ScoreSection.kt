/*
 * Shows a school's admission score lines in a card, reading them from the view model's
 * scoreLineData flow and redrawing whenever it emits. The data is three levels deep: years, then
 * category-and-batch items within each year, then score groups within each item, with majors
 * listed under each group. Tapping a header row expands or collapses its level. The open or closed
 * state lives in two remembered state maps that survive recomposition. Years start open, while
 * items and groups start closed.
 */
package com.welrivo.xxp.ui.yxk.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrivo.xxp.viewmodel.yxk.YXKDetailViewModel

@Composable
fun AdmissionScoreCard(viewModel: YXKDetailViewModel) {
    // collectAsState turns the flow into Compose state, so each new list re-runs this function and
    // rebuilds every level below.
    val scoreLines by viewModel.scoreLineData.collectAsState()

    // Holds the open state of each year, keyed by year number. A year with no entry is given true
    // when it is first drawn, so newly arrived years appear expanded.
    var expandedYearMap = remember { mutableStateMapOf<Int, Boolean>() }
    // Holds the open state of both item rows and group rows. Item keys are hash codes of the
    // "year-category-batch" text and group keys are groupId values, so both kinds of key share
    // this one map.
    var expandedBatchMap = remember { mutableStateMapOf<Int, Boolean>() }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "院校分数线",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.height(12.dp))

            HorizontalDivider(
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
                modifier = Modifier.padding(vertical = 8.dp)
            )

            // An empty list shows only this placeholder line instead of any year blocks.
            if (scoreLines.isEmpty()) {
                Text("暂无分数线数据", fontSize = 14.sp, color = Color.Gray)
            } else {
                // The highest year is drawn first; years with equal values keep their order from
                // the list.
                scoreLines.sortedByDescending { it.year }.forEach { yearData ->
                    val isExpanded = expandedYearMap.getOrPut(yearData.year) { true }

                    Column(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { expandedYearMap[yearData.year] = !isExpanded }
                                .padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("📅 ${yearData.year} 年分数线", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            Icon(
                                imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                contentDescription = null
                            )
                        }

                        // While the year is collapsed, its items are out of the layout. Toggling
                        // the year animates them in or out.
                        AnimatedVisibility(visible = isExpanded) {
                            Column {
                                // Each item's key is built from its year, category and batch, so
                                // two items with the same three values share one open state.
                                yearData.items.forEach { scoreItem ->
                                    val id = "${yearData.year}-${scoreItem.categoryName}-${scoreItem.batchName}".hashCode()
                                    val isBatchExpanded = expandedBatchMap.getOrPut(id) { false }

                                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                        // Tapping this row flips only this item's entry. The
                                        // summary line below stays visible either way.
                                        Row(
                                            Modifier.fillMaxWidth().clickable { expandedBatchMap[id] = !isBatchExpanded },
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                "📘 ${scoreItem.categoryName} - ${scoreItem.batchName}",
                                                modifier = Modifier.weight(1f),
                                                fontWeight = FontWeight.SemiBold
                                            )
                                            Icon(
                                                imageVector = if (isBatchExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                                contentDescription = null
                                            )
                                        }

                                        // Collects every non-null score across the item's groups,
                                        // only to decide whether the summary line should be shown.
                                        val allScores = scoreItem.groups.flatMap { group ->
                                            listOfNotNull(group.minScore, group.averageScore, group.maxScore)
                                        }

                                        // If no group has any minimum, average or maximum, the
                                        // summary line is left out entirely instead of showing
                                        // three dashes.
                                        if (allScores.isNotEmpty()) {
                                            // Null minScores are skipped. For example, 520, null
                                            // and 505 give 505; all null gives "-".
                                            val min = scoreItem.groups.mapNotNull { it.minScore }.minOrNull() ?: "-"
                                            // Averages the non-null group averages and truncates
                                            // the result: 512 and 515 give 513.5, shown as 513.
                                            // Each group counts equally, whatever its size.
                                            val avg = scoreItem.groups.mapNotNull { it.averageScore }
                                                .let { if (it.isEmpty()) "-" else it.average().toInt().toString() }
                                            // Null maxScores are skipped. For example, 600 and null
                                            // give 600; all null gives "-".
                                            val max = scoreItem.groups.mapNotNull { it.maxScore }.maxOrNull() ?: "-"

                                            Text(
                                                "最低分：$min，平均分：$avg，最高分：$max",
                                                fontSize = 13.sp,
                                                color = Color.Gray,
                                                modifier = Modifier.padding(top = 4.dp, start = 12.dp)
                                            )
                                        }

                                        // Group rows are drawn only while this item is open.
                                        AnimatedVisibility(visible = isBatchExpanded) {
                                            Column(modifier = Modifier.padding(start = 12.dp)) {
                                                // Groups with the highest average come first. A null
                                                // average sorts as 0, so such groups fall after any
                                                // group with a positive average.
                                                scoreItem.groups.sortedByDescending { it.averageScore ?: 0 }.forEach { group ->
                                                    val groupExpanded = expandedBatchMap.getOrPut(group.groupId) { false }

                                                    Column(modifier = Modifier.fillMaxWidth()) {
                                                        Row(
                                                            Modifier
                                                                .fillMaxWidth()
                                                                .clickable { expandedBatchMap[group.groupId] = !groupExpanded }
                                                                .padding(vertical = 4.dp),
                                                            verticalAlignment = Alignment.CenterVertically
                                                        ) {
                                                            Text("📦 专业组：${group.groupCode}", modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                                                            // Shows the group's own three scores straight from
                                                            // the group, without the dash fallback used in the
                                                            // item summary.
                                                            Text("低:${group.minScore} 均:${group.averageScore} 高:${group.maxScore}", fontSize = 13.sp)
                                                        }

                                                        // A group's majors appear only while that group's
                                                        // entry in expandedBatchMap is true.
                                                        AnimatedVisibility(visible = groupExpanded) {
                                                            Column(modifier = Modifier.padding(start = 12.dp)) {
                                                                // A null majors list draws nothing, so the expanded
                                                                // area stays empty.
                                                                group.majors?.forEach { major ->
                                                                    Text(
                                                                        text = " • ${major.majorName}（低:${major.minScore}，均:${major.averageScore}，高:${major.maxScore}）",
                                                                        fontSize = 13.sp,
                                                                        modifier = Modifier.padding(bottom = 4.dp)
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        // A divider follows every group row, open or closed,
                                                        // which keeps adjacent groups visually separate.
                                                        Divider(modifier = Modifier.padding(vertical = 4.dp))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Adds space after each year block, whether the year is open or closed.
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}
