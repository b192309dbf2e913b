/*
 * An onboarding footer driven by the pager's current page. Before the last page it offers skip,
 * and a next button that animates one page forward. The last page shows a single finish button.
 * Skip and finish both call onFinished.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch

/** "跳过" / "下一步" on the first pages, "立即体验" on the last; finishing leaves onboarding. */
@Composable
fun BottomButtons(pagerState: PagerState, totalPages: Int, modifier: Modifier = Modifier, onFinished: () -> Unit) {
    val scope = rememberCoroutineScope()
    // With totalPages = 4, pages 0 to 2 show skip and next, and page 3 shows the finish button.
    val isLast = pagerState.currentPage == totalPages - 1
    Row(modifier) {
        if (isLast) {
            Button(onClick = onFinished, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0081FF))) {
                Text("立即体验")
            }
        } else {
            TextButton(onClick = onFinished) { Text("跳过") }
            // The scroll is a suspend call, so it runs in the composition's coroutine scope and is
            // cancelled if the buttons leave the composition.
            Button(
                onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0081FF))
            ) { Text("下一步") }
        }
    }
}
