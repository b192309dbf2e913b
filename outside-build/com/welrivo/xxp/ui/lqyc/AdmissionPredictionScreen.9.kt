package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.lqyc.AdmissionGroup

// Lays out the admission groups and their expandable major lists.
@Composable
fun GroupTable(
    groups: List<AdmissionGroup>,
    expandedGroups: MutableMap<Int, Boolean>,
    userScore: Int?
) {
    // 拆分有分和无分组
    val groupsWithScore = groups.filter { it.averageScore != null }
    val groupsWithoutScore = groups.filter { it.averageScore == null }

    // 分为三类
    val groupsAboveScore = if (userScore != null) {
        // Only scored groups reach here, so the zero fallback is never used.
        groupsWithScore.filter { (it.averageScore ?: 0) > userScore }
    } else emptyList()

    val groupsEqualScore = if (userScore != null) {
        groupsWithScore.filter { (it.averageScore ?: 0) == userScore }
    } else emptyList()

    val groupsBelowScore = if (userScore != null) {
        groupsWithScore.filter { (it.averageScore ?: 0) < userScore }
    } else groupsWithScore // 没有考生分数时全部归入此类

    // 排序
    val group1 = if (userScore != null) groupsAboveScore.sortedBy { it.averageScore } else groupsAboveScore
    // A group with no lowest rank sorts after every ranked group with the same score.
    val group2 = groupsEqualScore.sortedBy { it.minRank ?: Int.MAX_VALUE }
    val group3 = if (userScore != null) groupsBelowScore.sortedByDescending { it.averageScore } else groupsBelowScore
    val group4 = groupsWithoutScore

    // Display order: groups above the user's score closest first, then equal ones, then those
    // below closest first, then groups with no average. With no user score, scored groups keep
    // their input order ahead of unscored ones.
    val finalList = group1 + group2 + group3 + group4

    Column {
        // 表头
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // These six headers line up with the six equal-weight cells in each group row.
            listOf("组号","最高","平均","差值","最低","最低位次").forEach {
                Text(it, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
            }
        }
        Divider()

        finalList.forEach { g ->
            val expanded = expandedGroups[g.id] ?: false
            // Positive means the user is above the group's average, for example 600 against 585
            // gives +15 and 580 gives -5.
            val diff = if (userScore != null) g.averageScore?.let { avg -> userScore - avg } else null

            val diffText = when {
                diff == null -> "-"          // 无考生分数或无平均分
                diff > 0 -> "+$diff"        // 考生分数比平均高
                diff < 0 -> "$diff"         // 考生分数比平均低
                else -> "0"                 // 持平
            }
            val diffColor = when {
                diff == null -> Color.Gray           // 无值显示灰色
                // A score equal to the average is shown in the same color as a higher one.
                diff >= 0 -> Color(0xFF2E7D32)       // 高或持平
                else -> Color(0xFFC62828)           // 低
            }

            Column {
                // An id missing from the map counts as collapsed, and a click stores the opposite
                // of the current state.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { expandedGroups[g.id] = !expanded }
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("${g.groupCode ?: "-"}组", modifier = Modifier.weight(1f))
                    Text("${g.maxScore ?: "-"}", modifier = Modifier.weight(1f))
                    Text("${g.averageScore ?: "-"}", modifier = Modifier.weight(1f))
                    Text(
                        text = diffText,
                        modifier = Modifier.weight(1f),
                        color = diffColor
                    )
                    Text("${g.minScore ?: "-"}", modifier = Modifier.weight(1f))
                    Text("${g.minRank ?: "-"}", modifier = Modifier.weight(1f))
                }

                AnimatedVisibility(expanded) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 8.dp, top = 4.dp, bottom = 4.dp)
                            .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
                    ) {
                        // A group with no majors shows an empty table.
                        MajorTable(g.majors.orEmpty(), userScore)
                    }
                }
            }
        }
    }
}
