/*
 * Shows a full-screen, swipeable first-launch sequence on a white background. A pager renders one
 * page composable per index, a row of dots follows the pager's current page, and BottomButtons
 * gets the same pager state, the page count and onFinished. Because all three share one pager
 * state, the pages, dots and buttons stay in step.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 新手引导：四页 HorizontalPager + 指示器 + 底部按钮
 */
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // This count drives the pager, the dot loop and BottomButtons. A new page also needs a branch
    // in the when below, or that index renders blank.
    val pages = 4
    // The state keeps the current page across recompositions, and the pager reads its page count
    // from the lambda.
    val pagerState = rememberPagerState(pageCount = { pages })
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            when (page) {
                0 -> PageOne()
                1 -> PageTwo()
                2 -> PageThree()
                3 -> PageFour()
            }
        }
        // 指示器
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 120.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The selected page is drawn as a 16 by 8 dp pill in darker blue with 4 dp corners;
            // the others are 8 dp light-blue circles. For example, on page 2 the third item is the
            // pill.
            repeat(pages) { iteration ->
                val selected = pagerState.currentPage == iteration
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .width(if (selected) 16.dp else 8.dp)
                        .height(8.dp)
                        .clip(if (selected) RoundedCornerShape(4.dp) else CircleShape)
                        .background(if (selected) Color(0xFF0081FF) else Color(0xFFA9CFF5))
                )
            }
        }
        // It is drawn after the pager and the dots, so it sits on top of them. Its 28 dp bottom
        // padding puts it below the dots, which are lifted by 120 dp.
        BottomButtons(
            pagerState = pagerState,
            totalPages = pages,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 28.dp),
            onFinished = onFinished
        )
    }
}
