/*
 * Renders the final card of an interest assessment from an InterestResult: it looks up a
 * description for the result's top type letter among the six keys R, I, A, S, E and C, then lists
 * all six dimension scores through InterestScoreRow. Outer spacing combines system bar insets with
 * extra top and bottom amounts from WindowUtils. The screen keeps no state of its own and only
 * reads the result it is given.
 */
package com.welrivo.xxp.ui.zyxq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.zyxq.InterestResult
import com.welrivo.xxp.utils.WindowUtils

@Composable
fun InterestResultScreen(result: InterestResult) {
    // The keys are the letters matched against result.topType, and the same map supplies the six
    // score rows below, so removing or renaming a key makes the matching non-null assertion throw.
    val descriptionMap = mapOf(
        "R" to "现实型：喜欢操作机械、工具，动手能力强",
        "I" to "研究型：善于观察、分析和解决问题",
        "A" to "艺术型：具有创造性，喜欢艺术和表达自我",
        "S" to "社会型：乐于助人，擅长沟通和人际交往",
        "E" to "企业型：善于领导，喜欢挑战与管理",
        "C" to "常规型：注重秩序，擅长细节和计划"
    )

    // Any topType that is not exactly one of the six keys, such as a lowercase "r" or a combined
    // code like "RI", shows the unknown-type text instead of failing.
    val resultDescription = descriptionMap[result.topType] ?: "未知类型"

    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // Both values are passed to padding, so they are used as Dp amounts.
    val halfNavigationHeight = WindowUtils.getNavigationBarHalfHeightDp(context)
    // Modifiers apply in order: system bar insets, then 24 dp side and 16 dp vertical margins,
    // then the WindowUtils top and bottom amounts, each adding to the space before it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .padding(top = statusBarHeight, bottom = halfNavigationHeight),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    text = "🎉 测评完成",
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = Color(0xFF448AFF),
                        fontWeight = FontWeight.Bold
                    )
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Shows the raw topType string even when the description fell back to the unknown
                // text.
                Text(
                    text = "你的兴趣类型是：${result.topType} 类型",
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.primary
                )

                Text(
                    text = resultDescription,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 8.dp, bottom = 24.dp)
                )

                Divider()

                Text(
                    text = "各维度得分：",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(vertical = 16.dp)
                )

                // Rows follow a fixed R, I, A, S, E, C order whatever the top type is, each paired
                // with its own description.
                InterestScoreRow("R（现实型）", result.rScore, descriptionMap["R"]!!)
                InterestScoreRow("I（研究型）", result.iScore, descriptionMap["I"]!!)
                InterestScoreRow("A（艺术型）", result.aScore, descriptionMap["A"]!!)
                InterestScoreRow("S（社会型）", result.sScore, descriptionMap["S"]!!)
                InterestScoreRow("E（企业型）", result.eScore, descriptionMap["E"]!!)
                InterestScoreRow("C（常规型）", result.cScore, descriptionMap["C"]!!)
            }
        }
    }
}

@Composable
fun InterestScoreRow(title: String, score: Int, description: String) {
    Column(modifier = Modifier.padding(vertical = 6.dp)) {
        // With title "R（现实型）" and score 12 this reads "R（现实型）：12 分".
        Text(
            text = "$title：$score 分",
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
