/*
 * Builds a two-page school screen: a horizontal pager showing a detail page and a circle page,
 * with a custom bottom tab bar that switches pages and draws a sliding indicator. SchoolTabs owns
 * the pager state and a coroutine scope, and passes the state to CustomBottomTabBar. The tab bar
 * reads the current page and scroll offset to color its labels and place the indicator, then
 * reports taps back as a tab index that SchoolTabs animates to. Both view models are obtained here
 * and handed into the pages. A stored id is added to each post-detail route.
 */
package com.welrivo.xxp.ui.yxk

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.ui.yxk.post.CirclePage
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.yxk.CirclePageViewModel
import com.welrivo.xxp.viewmodel.yxk.YXKDetailViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@OptIn(ExperimentalPagerApi::class)
@Composable
fun SchoolTabs(
    navController: NavController,
    schoolCode: String,
    yxkDetailViewModel: YXKDetailViewModel = hiltViewModel(),
    circlePageViewModel: CirclePageViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // The status bar height becomes top padding on the Scaffold, and the navigation bar height
    // becomes a spacer under the tab bar, so both the content and the tabs clear the system bars.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeightDp = WindowUtils.getNavigationBarHeightDp(context)
    val pagerState = rememberPagerState()
    val coroutineScope = rememberCoroutineScope()
    // Tab order must match the when branches in the pager: index 0 shows the detail page and index
    // 1 the circle page. The list size also sets the pager's page count.
    val tabs = listOf("详情", "圈子")

    // remember has no keys, so the preference is read once per entry into composition and later
    // changes are not seen. If the key is missing, the value is -1, which produces a route such as
    // "postDetail/42/-1".
    val id = remember {
        val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // 使用 getLong 方法获取保存的值，如果没有找到则返回默认值 -1L
        sharedPreferences.getLong("id", -1L).toInt()
    }

    Scaffold(
        modifier = Modifier.padding(top = statusBarHeight),
        bottomBar = {
            Column {
                CustomBottomTabBar(
                    tabs = tabs,
                    pagerState = pagerState,
                    onTabSelected = { index ->
                        coroutineScope.launch {
                            // animateScrollToPage suspends, so it runs in the composition-bound
                            // scope and is cancelled if this screen leaves composition.
                            pagerState.animateScrollToPage(index)
                        }
                    }
                )
                Spacer(modifier = Modifier.height(navigationBarHeightDp))
            }
        }
    ) { innerPadding ->
        HorizontalPager(
            count = tabs.size,
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            state = pagerState
        ) { page ->
            when (page) {
                0 -> YXKDetail(schoolCode, yxkDetailViewModel)
                // Post clicks navigate from here instead of inside CirclePage, so the route can
                // carry the stored id together with the post id.
                1 -> CirclePage(
                    navController = navController,
                    schoolCode = schoolCode,
                    onPostClick = { postId ->
                        navController.navigate("postDetail/$postId/$id")
                    },
                    viewModel = circlePageViewModel
                )
            }
        }
    }
}

/**
 * Each tab is drawn as an equal-width clickable label. A single primary-colored bar slides under
 * the labels and follows the pager position, including partial offsets while the user swipes.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun CustomBottomTabBar(
    tabs: List<String>,
    pagerState: PagerState,
    onTabSelected: (Int) -> Unit
) {
    val indicatorHeight = 3.dp
    val indicatorWidth = 24.dp // 指示条的宽度

    val context = LocalContext.current
    // Widths are kept in raw pixels because IntOffset takes pixels. The tab width assumes the bar
    // spans the full screen width, which the weight(1f) columns below fill.
    val screenWidth = context.resources.displayMetrics.widthPixels
    val density = context.resources.displayMetrics.density

    // 计算实际的指示条宽度（像素）
    val actualIndicatorWidth = indicatorWidth.value * density

    // 计算每个标签的宽度
    val tabWidth = screenWidth.toFloat() / tabs.size

    // 计算指示条的位置
    val indicatorPosition by
    remember {
        // For example, with a 1080 px screen, 2 tabs and density 3, tabWidth is 540 and the
        // indicator is 72 px wide. On page 0 the position is (540-72)/2 = 234. On page 1 it is
        // 540+234 = 774. Halfway through a swipe from page 0 it is 270+234 = 504.
        derivedStateOf {
            val currentTabIndex = pagerState.currentPage
            val scrollOffsetFraction = pagerState.currentPageOffset
            // 计算指示条的目标位置，使其位于标签的中心
            val targetPositionX = (currentTabIndex + scrollOffsetFraction) * tabWidth

            (targetPositionX + (tabWidth - actualIndicatorWidth) / 2).roundToInt()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Center
    ) {
        Box {
            // 按钮行
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives every tab the same share of the row, which keeps each label
                // centered over the slot that tabWidth describes.
                tabs.forEachIndexed { index, tabName ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onTabSelected(index) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = tabName,
                            color = if (pagerState.currentPage == index) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            style = MaterialTheme.typography.labelLarge
                        )
                        // 为指示条留出空间
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }

            // 动画指示条
            Box(
                modifier = Modifier
                    .offset {
                        // indicatorPosition is read inside the offset lambda, which runs during
                        // placement. As a result, scroll changes move the bar without recomposing
                        // the labels.
                        IntOffset(
                            x = indicatorPosition,
                            y = 0
                        )
                    }
                    .align(Alignment.BottomStart)
                    .width(indicatorWidth)
                    .height(indicatorHeight)
                    .clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
        }

    }
}
