package com.welrivo.xxp.ui.lqyc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.network.lqyc.AdmissionMajor

// Sortable table of majors: a clickable header row plus one row per major.
@Composable
fun MajorTable(majors: List<AdmissionMajor>, userScore: Int?) {
    // An empty list renders nothing at all, not even the header, so the max/min lookups below
    // always see at least one row.
    if (majors.isEmpty()) return
    val highlightColor = Color(0xFF448AFF)
    val lowestMinHighlightColor = Color(0xFFC62828)
    val rowBgEven = Color(0xFF000000)
    val rowBgOdd = Color(0xFF212121)
    val headerTextColor = Color.White
    // Sort state survives recomposition and starts on the difference column, ascending.
    var sortKey by remember { mutableStateOf("diff") }
    var sortAscending by remember { mutableStateOf(true) }

    // Missing avg/max/min values sort as 0. A missing rank goes last in both directions, since it
    // uses MAX_VALUE ascending and MIN_VALUE descending.
    val sortedMajors = when (sortKey) {
        "avg" -> if (sortAscending) majors.sortedBy { it.averageScore ?: 0 }
                 else majors.sortedByDescending { it.averageScore ?: 0 }
        "max" -> if (sortAscending) majors.sortedBy { it.maxScore ?: 0 }
                 else majors.sortedByDescending { it.maxScore ?: 0 }
        "min" -> if (sortAscending) majors.sortedBy { it.minScore ?: 0 }
                 else majors.sortedByDescending { it.minScore ?: 0 }
        "diff" -> if (sortAscending)
            // A null difference maps to MIN_VALUE, so those rows come first when ascending and
            // last when descending.
            majors.sortedBy { major -> majorTableDiffOf(userScore, major) ?: Int.MIN_VALUE }
        else
            majors.sortedByDescending { major -> majorTableDiffOf(userScore, major) ?: Int.MIN_VALUE }
        "rank" -> if (sortAscending) majors.sortedBy { it.minRank ?: Int.MAX_VALUE }
                  else majors.sortedByDescending { it.minRank ?: Int.MIN_VALUE }
        else -> majors
    }

    // The sentinels keep null fields from winning. If every value is null, the result is the
    // sentinel, which never equals a null field, so nothing is highlighted.
    val maxMaxScore = majors.maxOfOrNull { it.maxScore ?: Int.MIN_VALUE }
    val minMinScore = majors.minOfOrNull { it.minScore ?: Int.MAX_VALUE }
    // The largest rank number is highlighted, not the smallest.
    val maxMinRank = majors.maxOfOrNull { it.minRank ?: Int.MIN_VALUE }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1C1C1E))
            .padding(8.dp)
    ) {
        // 表头行
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weights of 1.8 plus five of 0.8 must match the data rows so the columns line up. The
            // name column gets 1.8/5.8 of the width.
            Text(
                text = "专业名",
                modifier = Modifier.weight(1.8f),
                color = headerTextColor,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
            )
            // These keys must match the branches of the sort above. An unmatched key leaves the
            // list in its given order.
            listOf("最高" to "max", "平均" to "avg", "差值" to "diff", "最低" to "min", "最低位次" to "rank").forEach { (label, key) ->
                val arrow = if (sortKey == key) { if (sortAscending) " ↑" else " ↓" } else ""
                Text(
                    text = label + arrow,
                    modifier = Modifier.weight(0.8f)
                        .clickable {
                            // Tapping the active column flips the direction. Tapping a new column
                            // always restarts ascending.
                            if (sortKey == key) sortAscending = !sortAscending
                            else { sortKey = key; sortAscending = true }
                        },
                    color = headerTextColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    textAlign = TextAlign.End
                )
            }
        }

        // 数据行
        sortedMajors.forEachIndexed { index, major ->
            val rowBg = if (index % 2 == 0) rowBgEven else rowBgOdd
            val diff = majorTableDiffOf(userScore, major)
            // Only positives need an explicit sign: 12 shows as "+12", and -5 already prints as
            // "-5".
            val diffText = when {
                diff == null -> "-"
                diff > 0 -> "+$diff"
                diff < 0 -> "$diff"
                else -> "0"
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(rowBg)
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    major.majorName ?: "-",
                    modifier = Modifier.weight(1.8f),
                    color = headerTextColor,
                    overflow = TextOverflow.Visible,
                    softWrap = true,
                    style = MaterialTheme.typography.bodySmall.copy(lineHeight = 16.sp)
                )
                Text(
                    major.maxScore?.toString() ?: "-",
                    modifier = Modifier.weight(0.8f),
                    color = if (major.maxScore == maxMaxScore) highlightColor else headerTextColor,
                    textAlign = TextAlign.End
                )
                Text(
                    major.averageScore?.toString() ?: "-",
                    modifier = Modifier.weight(0.8f),
                    color = headerTextColor,
                    textAlign = TextAlign.End
                )
                Text(
                    diffText,
                    modifier = Modifier.weight(0.8f),
                    color = when {
                        diff == null -> Color.Gray
                        // A difference of zero is shown green, like a positive one.
                        diff >= 0 -> Color(0xFF2E7D32)
                        else -> Color(0xFFC62828)
                    },
                    textAlign = TextAlign.End
                )
                Text(
                    major.minScore?.toString() ?: "-",
                    modifier = Modifier.weight(0.8f),
                    color = if (major.minScore == minMinScore) lowestMinHighlightColor else headerTextColor,
                    textAlign = TextAlign.End
                )
                Text(
                    major.minRank?.toString() ?: "-",
                    modifier = Modifier.weight(0.8f),
                    color = if (major.minRank == maxMinRank) highlightColor else headerTextColor,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
