/*
 * Draws the interest test from InterestViewModel state. A non-null result replaces the whole
 * screen with InterestResultScreen. Otherwise a column shows one of three things: a submitting
 * spinner, a loading spinner while the question list is empty, or the current question with a
 * progress bar and one button per option. Answering only calls selectOption. Advancing
 * currentIndex, submitting and producing result are left to the view model, and this screen reads
 * those values again on recomposition. Padding adds the status bar height at the top and the
 * navigation bar height at the bottom, both in dp from WindowUtils.
 */
package com.welrivo.xxp.ui.zyxq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.zyxq.InterestViewModel

/** The Holland (RIASEC) interest test: one question at a time, then the result. */
@Composable
fun InterestScreen(viewModel: InterestViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    // 题库：24 小时内走缓存
    LaunchedEffect(Unit) { viewModel.loadQuestions() }

    // Checked before anything is laid out, so the result screen never shows the title or the
    // progress bar; the early return skips the Column entirely.
    val result = viewModel.result
    if (result != null) {
        InterestResultScreen(result)
        return
    }

    val questions = viewModel.questions
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, end = 24.dp, top = statusBarHeight + 16.dp, bottom = navigationBarHeight),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "专业兴趣测评",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(16.dp))
        // Order matters: isSubmitting is tested before the empty-list check, so the submitting
        // message wins while questions are still present.
        when {
            viewModel.isSubmitting -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(12.dp))
                Text("正在生成测评结果…", color = Color.Gray)
            }
            // An empty list is treated as still loading and there is no separate empty or error
            // branch, so a load that yields no questions keeps the spinner.
            questions.isEmpty() -> CircularProgressIndicator()
            else -> {
                val index = viewModel.currentIndex
                // Requires currentIndex to stay in 0 until questions.size; an index at or past the
                // end throws here.
                val question = questions[index]
                // Progress counts the current question as reached: with 10 questions, index 0
                // shows 0.1 and the last question, index 9, shows 1.0.
                LinearProgressIndicator(
                    progress = { (index + 1f) / questions.size },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "第 ${index + 1} / ${questions.size} 题",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.Gray,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = question.title,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(24.dp))
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // One full-width button per option, in list order; a tap passes the option
                    // object itself, not its position.
                    question.options.forEach { option ->
                        OutlinedButton(
                            onClick = { viewModel.selectOption(option) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp)
                        ) {
                            Text(option.text)
                        }
                    }
                }
            }
        }
    }
}
