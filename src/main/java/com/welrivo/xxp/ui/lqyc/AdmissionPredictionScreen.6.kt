package com.welrivo.xxp.ui.lqyc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.lqyc.RankResult

@Composable
fun RankResultCard(rankList: List<RankResult>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("📊 位次预测结果", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 12.dp))

            // Sorting is by percentile from highest to lowest, so each entry is compared with the
            // next lower one. Entries with a null percentile end up last.
            val sortedRankList = rankList.sortedByDescending { it.percentile }

            sortedRankList.forEachIndexed { index, rank ->
                val nextRank = sortedRankList.getOrNull(index + 1)

                val diffSymbol: String
                val diffValue: String
                val diffColor: Color

                // A null percentile counts as 0.0 and is shown as "0.000%".
                val currentPercentile = rank.percentile ?: 0.0
                val nextPercentile = nextRank?.percentile

                // 与下一条结果的百分位差值
                if (nextPercentile != null) {
                    // Here diff is this entry's percentile minus the next entry's. For example,
                    // 12.3456 − 12.3000 = 0.0456, which shows as " 🔽 (0.046%)" in red.
                    val diff = currentPercentile - nextPercentile

                    // Differences within ±0.0001 count as equal and get no arrow, so
                    // floating-point noise is not shown as a change.
                    if (diff < -0.0001) {
                        diffSymbol = " 🔼"
                        // String.format uses the default locale, so the decimal separator can
                        // differ between devices.
                        diffValue = "%.3f".format(-diff)
                        diffColor = Color(0xFF448AFF)
                    } else if (diff > 0.0001) {
                        diffSymbol = " 🔽"
                        diffValue = "%.3f".format(diff)
                        diffColor = Color.Red
                    } else {
                        diffSymbol = ""
                        diffValue = ""
                        diffColor = Color.Unspecified
                    }
                } else {
                    // The last entry has no next entry to compare with, so it never gets an arrow.
                    diffSymbol = ""
                    diffValue = ""
                    diffColor = Color.Unspecified
                }

                Column(modifier = Modifier.padding(vertical = 8.dp)) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "🔹 ${rank.year} 年你排在了 ${rank.rank} 名，与 ${rank.sameScoreCount} 人同分",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The symbol is empty exactly when no difference is shown, so it also
                        // hides the value text.
                        if (diffSymbol.isNotEmpty()) {
                            Text(
                                text = diffSymbol,
                                color = diffColor,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = " ($diffValue%)",
                                color = diffColor,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                    val totalAboveMinScore = rank.totalAboveMinScore
                    val percentileFormatted = "%.3f".format(currentPercentile)
                    val subText = "🔹 在省控线上总人数 $totalAboveMinScore 中，排在前 $percentileFormatted%"

                    Text(
                        text = subText,
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
